import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Artificial gene regulatory network: each protein is enhanced and inhibited by the inputs and
 * regulatory proteins, through the affinity of its enhancer and inhibitor tags to their ids.
 */
public class GRNModel
{
	public List<GRNProtein>	proteins	= new ArrayList<GRNProtein>();

	double					delta;

	// Affinities [regulated][regulating], worked out at load and shared read-only by every copy.
	double[][]				enhance;
	double[][]				inhibit;

	// File: "beta delta", then one protein a line: "type id enhancer inhibitor".
	public static GRNModel loadFromFile(String fileName) throws Exception
	{
		GRNModel grn = new GRNModel();
		List<int[]> tags = new ArrayList<int[]>();
		double beta;

		try (Scanner in = new Scanner(new File(fileName)))
		{
			beta = Double.parseDouble(in.next());
			grn.delta = Double.parseDouble(in.next());

			while (in.hasNext())
			{
				grn.proteins.add(new GRNProtein(Integer.parseInt(in.next()), 0));
				tags.add(new int[] { Integer.parseInt(in.next()), Integer.parseInt(in.next()), Integer.parseInt(in.next()) });
			}
		}

		grn.enhance = affinities(tags, 1, beta);
		grn.inhibit = affinities(tags, 2, beta);

		return grn;
	}

	// exp(beta * (dmin - |tag_i - id_j|)), dmin being the smallest distance over all pairs.
	static double[][] affinities(List<int[]> tags, int tag, double beta)
	{
		int n = tags.size();
		double[][] res = new double[n][n];
		double dmin = Double.MAX_VALUE;

		for (int i = 0; i < n; ++i)
			for (int j = 0; j < n; ++j)
			{
				res[i][j] = Math.abs(tags.get(i)[tag] - tags.get(j)[0]);
				dmin = Math.min(dmin, res[i][j]);
			}

		for (int i = 0; i < n; ++i)
			for (int j = 0; j < n; ++j)
				res[i][j] = Math.exp(beta * (dmin - res[i][j]));

		return res;
	}

	public void reset()
	{
		for (GRNProtein p : proteins)
			p.concentration = 1.0 / proteins.size();
	}

	// Deep copy of the proteins; the affinities are shared.
	public GRNModel copy()
	{
		GRNModel res = new GRNModel();

		res.delta = delta;
		res.enhance = enhance;
		res.inhibit = inhibit;

		for (GRNProtein p : proteins)
			res.proteins.add(new GRNProtein(p.type, p.concentration));

		return res;
	}

	// Inputs are never changed; the other concentrations are updated from the old values, then
	// scaled to sum to 1.
	public void evolve(int steps)
	{
		int n = proteins.size();
		double[] next = new double[n];
		int nbRegulating = 0;

		for (GRNProtein p : proteins)
			if (p.type != GRNProtein.OUTPUT)
				++nbRegulating;

		for (int step = 0; step < steps; ++step)
		{
			double sum = 0;

			for (int i = 0; i < n; ++i)
			{
				if (proteins.get(i).type == GRNProtein.INPUT)
					continue;

				double enhancement = 0;
				double inhibition = 0;

				for (int j = 0; j < n; ++j)
				{
					GRNProtein p = proteins.get(j);

					if (p.type != GRNProtein.OUTPUT)
					{
						enhancement += p.concentration * enhance[i][j];
						inhibition += p.concentration * inhibit[i][j];
					}
				}

				next[i] = Math.max(0, proteins.get(i).concentration + delta * (enhancement - inhibition) / nbRegulating);
				sum += next[i];
			}

			for (int i = 0; i < n; ++i)
				if (proteins.get(i).type != GRNProtein.INPUT)
					proteins.get(i).concentration = next[i] / sum;
		}
	}
}
