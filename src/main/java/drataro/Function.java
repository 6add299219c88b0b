package drataro;

import java.util.List;

/**
 * Function applied to tensors.
 */
public interface Function<T extends Tensor> {

	/**
	 * Applies the function to the input batch
	 *
	 * @param input (Input) input batch
	 * @param output (Output) resulting output batch
	 */
	void forward( T input , T output );

	/**
	 * Applies the function to multiple batches
	 *
	 * @param inputs Input batches
	 */
	void forward( List<T> inputs);

	/**
	 * Sets the shape parameters.
	 *
	 * @param shape array with shape parameters
	 */
	void setShape(int ...shape );

	/**
	 * Returns the shape.
	 *
	 * @return The shape of what the expected inputs and outputs are
	 */
	int[] getShape();

}
