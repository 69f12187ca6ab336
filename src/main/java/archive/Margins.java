/*
 * margin-all, default 0, sets all four sides and each per-side attribute overrides it: all 4 with
 * top 10 gives top 10, the rest 4.
 */
package archive;

public final class Margins
{
	private int left;
	private int right;
	private int top;
	private int bottom;

	public Margins(XmlElement element)
	{
		int all = element.getInt("@margin-all", 0);

		top = all;
		left = all;
		right = all;
		bottom = all;

		top = element.getInt("@margin-top", top);
		left = element.getInt("@margin-left", left);
		right = element.getInt("@margin-right", right);
		bottom = element.getInt("@margin-bottom", bottom);
	}
}
