package drataro.misc;

/**
 * Static helpers for tensor shapes.
 */
public class TensorOps {

	/**
	 * Returns the number of elements in a tensor of the given shape: the product of its
	 * dimensions, or 0 for an empty shape.
	 */
	public static int b( int[] shape ) {
		if( shape.length == 0 )
			return 0;

		int length = shape[0];
		for( int i = 1; i < shape.length; i++ )
			length *= shape[i];
		return length;
	}
}
