/** One protein of a GRN: its type (0 input, 1 output, 2 regulatory) and its concentration. */
public class GRNProtein
{
	static final int	INPUT			= 0;
	static final int	OUTPUT			= 1;

	int					type;
	public double		concentration;

	public GRNProtein(int type, double concentration)
	{
		this.type = type;
		this.concentration = concentration;
	}
}
