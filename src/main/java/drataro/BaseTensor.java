package drataro;

/**
 * Base class for the tensor classes.
 */
public abstract class BaseTensor implements ITensor {

	/**
	 * Size of each dimension of the tensor.
	 */
	public int shape[] = new int[0];

	/**
	 * Returns the tensor's shape
	 * @return shape
	 */
	public int[] getShape() {
		return shape;
	}

	/**
	 * Returns the size of the tensor along a specific dimension.
	 * @param dimension Dimension of tensor.  If negative then it will be counted from the last to first index
	 * @return Number of elements along this dimension
	 */
	public int length( int dimension ) {
		// Negative dimensions count from the end. With shape {2,3,4}, -1 gives 4 and -3 gives 2.
		// Out-of-range values throw ArrayIndexOutOfBoundsException.
		if( dimension < 0 ) {
			return shape[shape.length+dimension];
		} else {
			return shape[dimension];
		}
	}

	/**
	 * Number of dimensions in the tensor
	 * @return Number of dimensions
	 */
	public int getDimension() {
		return shape.length;
	}

}
