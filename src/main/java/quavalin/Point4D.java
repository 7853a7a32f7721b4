/*
 * A mutable four-component double vector, also used as a homogeneous point: a Point3D is lifted
 * with w set to 1, and normalW divides by w. Constructors and the set overloads copy values in
 * from arrays, other points or separate numbers. The arithmetic methods return new instances and
 * leave the receiver unchanged. accumulate and normalize overwrite the receiver's fields instead.
 */
package quavalin;

public class Point4D {
	public double _x, _y, _z, _w;

	public Point4D() {
		_x = 0d;
		_y = 0d;
		_z = 0d;
		_w = 0d;
	}

	public Point4D(Point4D p) {
		_x = p._x;
		_y = p._y;
		_z = p._z;
		_w = p._w;
	}

	/**
	 * The array needs at least four entries; only the first four are read.
	 */
	public Point4D(double[] coords) {
		_x = coords[0];
		_y = coords[1];
		_z = coords[2];
		_w = coords[3];
	}

	public Point4D(double x_in, double y_in, double z_in, double w_in) {
		_x = x_in;
		_y = y_in;
		_z = z_in;
		_w = w_in;
	}

	public void set(double[] coords) {
		_x = coords[0];
		_y = coords[1];
		_z = coords[2];
		_w = coords[3];
	}

	public void set(double x_in, double y_in, double z_in, double w_in) {
		_x = x_in;
		_y = y_in;
		_z = z_in;
		_w = w_in;
	}

	public void set(Point4D p) {
		_x = p._x;
		_y = p._y;
		_z = p._z;
		_w = p._w;

	}

	public Point4D(Point3D p) {
		_x = p._x;
		_y = p._y;
		_z = p._z;
		_w = 1;
	}

	public void set(Point3D p) {
		_x = p._x;
		_y = p._y;
		_z = p._z;
		_w = 1;
	}

	/**
	 * Uses exact double comparison, so a NaN component makes points unequal even to themselves,
	 * unlike compareTo.
	 */
	public boolean equal(Point4D p) {
		return _x == p._x && _y == p._y && _z == p._z && _w == p._w;
	}

	/**
	 * Orders lexicographically by x, y, z, then w, and returns the first nonzero Double.compare
	 * result, e.g. (1,9,0,0) sorts before (2,0,0,0).
	 */
	public int compareTo(Point4D p) {
		int ret = Double.compare(_x, p._x);
		if (ret != 0)
			return ret;

		ret = Double.compare(_y, p._y);
		if (ret != 0)
			return ret;

		ret = Double.compare(_z, p._z);
		if (ret != 0)
			return ret;

		ret = Double.compare(_w, p._w);
		return ret;
	}

	public Point4D add(Point4D p) {
		return new Point4D(_x + p._x, _y + p._y, _z + p._z, _w + p._w);
	}

	public Point4D sub(Point4D p) {
		return new Point4D(_x - p._x, _y - p._y, _z - p._z, _w - p._w);
	}

	public Point4D componentProduct(Point4D p) {
		return new Point4D(_x * p._x, _y * p._y, _z * p._z, _w * p._w);
	}

	public double scalarProduct(Point4D p) {
		return _x * p._x + _y * p._y + _z * p._z + _w * p._w;
	}

	public Point4D scale(double a) {
		return new Point4D(_x * a, _y * a, _z * a, _w * a);
	}

	public Point4D abs() {
		return new Point4D(Math.abs(_x), Math.abs(_y), Math.abs(_z), Math.abs(_w));
	}

	public double mod() {
		return Math.sqrt(_x * _x + _y * _y + _z * _z + _w * _w);
	}

	public double mod2() {
		return _x * _x + _y * _y + _z * _z + _w * _w;
	}

	public double max() {
		double ret = _x;
		if (_y > ret)
			ret = _y;

		if (_z > ret)
			ret = _z;

		if (_w > ret)
			ret = _w;

		return ret;
	}

	public double min() {
		double ret = _x;
		if (_y < ret)
			ret = _y;

		if (_z < ret)
			ret = _z;

		if (_w < ret)
			ret = _w;

		return ret;
	}

	/**
	 * Magnitude of the largest component, e.g. (-3,1,2,0) gives 3.
	 */
	public double maxAbs() {
		return abs().max();
	}

	public double minAbs() {
		return abs().min();
	}

	/**
	 * Works on the squared length so a unit vector skips the square root; a zero vector comes back
	 * as an unchanged copy. Example: (3,4,0,0) has mod2 25, il 0.2, giving (0.6,0.8,0,0).
	 */
	public Point4D normal() {
		double l = mod2();
		if (l <= 0 || l == 1)
			return new Point4D(_x, _y, _z, _w);

		l = Math.sqrt(l);
		double il = 1d / l;
		return new Point4D(_x * il, _y * il, _z * il, _w * il);
	}

	/**
	 * Divides every component by w, e.g. (2,4,6,2) becomes (1,2,3,1); when w is zero, negative or
	 * already 1, an unchanged copy is returned.
	 */
	public Point4D normalW() {
		double l = _w;
		if (l <= 0 || l == 1)
			return new Point4D(_x, _y, _z, _w);

		double il = 1d / l;
		return new Point4D(_x * il, _y * il, _z * il, _w * il);
	}

	/**
	 * Adds in place and returns this, so calls can be chained.
	 */
	public Point4D accumulate(Point4D p) {
		set(_x + p._x, _y + p._y, _z + p._z, _w + p._w);
		return this;
	}

	public Point4D accumulate(double x, double y, double z, double w) {
		set(_x + x, _y + y, _z + z, _w + w);
		return this;
	}

	/**
	 * Scales the receiver in place and returns it, except for zero or unit length, where a new
	 * copy is returned and the receiver is left as is.
	 */
	public Point4D normalize() {
		double l = mod2();
		if (l <= 0 || l == 1)
			return new Point4D(_x, _y, _z, _w);

		l = Math.sqrt(l);
		double il = 1d / l;
		set(_x * il, _y * il, _z * il, _w * il);
		return this;
	}
}
