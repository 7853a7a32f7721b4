/*
 * Holds the grid size, element limit and boundary weight. toString writes them as
 * semicolon-separated Key=value pairs, and fromString reads the same format back. Parse problems
 * are printed through QuavaLin.println rather than thrown.
 */
package quavalin;

public class SimplificationParameters {
	int _gridSize = 0;
	int _maxNumberOfElements = 0;
	double _boundaryWeight = 1;

	@Override
	public String toString() {
		return ("GridSize=" + String.valueOf(_gridSize) + ";" + "MaximumNumberOfElements=" + String
				.valueOf(_maxNumberOfElements) + ";" + "BoundaryWeight=" + String.valueOf(_boundaryWeight));
	}

	/**
	 * On bad input it prints the prefix and the text, then returns 0, so the caller stores 0.
	 */
	private int readInt(String str, String errorMessagePrefix) {
		int ret_value = 0;
		try {
			ret_value = Integer.parseInt(str);
		} catch (NumberFormatException e) {
			QuavaLin.println(errorMessagePrefix + str);
		}

		return ret_value;
	}

	private double readDouble(String str, String errorMessagePrefix) {
		double ret_value = 0;
		try {
			ret_value = Double.parseDouble(str);
		} catch (NumberFormatException e) {
			QuavaLin.println(errorMessagePrefix + str);
		}

		return ret_value;
	}

	/**
	 * Keys are lowercased but not trimmed, so " GridSize=4" is reported as unknown. Fields not
	 * named keep their values, e.g. "GridSize=8;BoundaryWeight=0.5" leaves the element limit
	 * untouched. The result is true when at least one known key was seen, even if its value failed
	 * to parse.
	 */
	public boolean fromString(String str) {
		int numParsed = 0;
		String[] sentences = str.split(";");

		for (String s : sentences) {
			String[] pair = s.split("=");
			// Rejects segments with no '=' or more than one, such as "a=b=c". "GridSize=" is
			// rejected as well, since split drops the trailing empty value.
			if (pair.length == 2) {
				String key = pair[0].toLowerCase();

				switch (key) {
					case "gridsize":
						_gridSize = readInt(pair[1], "Error getting GridSize: ");
						numParsed++;
						break;
					case "maximumnumberofelements":
						_maxNumberOfElements = readInt(pair[1], "Error getting MaximumNumberOfElements: ");
						numParsed++;
						break;
					case "boundaryweight":
						_boundaryWeight = readDouble(pair[1], "Error getting BoundaryWeight: ");
						numParsed++;
						break;
					default:
						QuavaLin
								.println("Error parsing Simplification parameters, unkown keyword '" + s + "'");
						break;
				}
			} else
				QuavaLin
						.println("Error parsing Simplification parameters, can not parse '" + s + "'");
		}

		return numParsed > 0;
	}
}
