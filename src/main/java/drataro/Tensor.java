package drataro;

import deepboof.misc.TensorOps;

/**
 * Tensor backed by a flat data array, with a start offset and per-dimension strides.
 */
public abstract class Tensor<T extends Tensor> extends BaseTensor {

	/**
	 * Offset of the first tensor value in the data array.
	 */
	public int startIndex = 0;

	/**
	 * If set to true then this tensor is a sub-tensor.
	 */
	public boolean subtensor = false;

	/**
	 * Stride of each dimension.
	 */
	public int strides[] = new int[0];

	/**
	 * Reshapes the tensor into the provided shape.  If the underlying array needs to grow it will.
	 * If it needs to shrink then the array is left alone.
	 *
	 * @param shape New tensor shape.
	 */
	public void reshape( int ... shape ) {
		// The shape array is reallocated only when the number of dimensions changes.
		if( this.shape.length != shape.length )
			this.shape = new int[shape.length];

		System.arraycopy(shape,0,this.shape,0,shape.length);

		reshape();
	}

	/**
	 * Increase the size of the underlying array as needed.
	 */
	public void reshape() {
		int size = TensorOps.tensorLength(shape);

		computeStrides();

		// The array grows only when it cannot hold offset plus size. Growing is refused for
		// sub-tensors. Passing just size is correct only because the offset must then be zero.
		if( innerArrayLength() < this.startIndex + size ) {
			if( subtensor )
				throw new IllegalArgumentException("Can't reshape sub-tensors if it requires the data array to grow");
			else if( this.startIndex != 0 )
				throw new RuntimeException("BUG: Not a sub-tensor and startIndex isn't zero!");

			innerArrayGrow(size);
		}
	}

	protected abstract void innerArrayGrow(int requiredSize);

	/**
	 * Returns the raw data array
	 */
	public abstract Object getData();

	/**
	 * Returns the number of elements in the underlying array
	 *
	 * @return number of elements in the data array
	 */
	protected abstract int innerArrayLength();

	/**
	 * Returns the index of a coordinate inside the underlying array.
	 *
	 * @param indexes coordinates
	 * @return index in array
	 */
	public int idx( int ...indexes ) {
		// Index is offset plus the sum of index times stride. Shape {2,3,4} has strides {12,4,1},
		// so (1,2,3) maps to 12+8+3 = 23 past the offset.
		int sum = 0;
		for( int i = 0; i < indexes.length; i++ ) {
			sum += indexes[i] * strides[i];
		}
		return sum + startIndex;
	}

	public int idx( int index0 ) {
		return startIndex + index0;
	}

	/**
	 * The last index is added unscaled, which relies on computeStrides() giving the last dimension a stride of
	 * 1.
	 */
	public int idx( int i0, int i1, int i2 ) {
		return startIndex + i0 *strides[0] + i1*strides[1] + i2;
	}

	public int idx( int i0, int i1, int i2, int i3 ) {
		return startIndex + i0 *strides[0] + i1*strides[1] + i2*strides[2] + i3;
	}

	/**
	 * Row-major strides: the last dimension gets 1, and each earlier one gets the product of all
	 * later sizes. Shape {2,3,4} gives {12,4,1}.
	 */
	public void computeStrides() {
		if( strides.length != shape.length ) {
			strides = new int[shape.length];
		}
		int previous = 1;
		for( int i = shape.length-1; i >= 0; i-- ) {
			strides[i] = previous;
			previous *= shape[i];
		}
	}

	@Override
	public int length( int dimension ) {
		if( dimension < 0 ) {
			return shape[shape.length+dimension];
		} else {
			return shape[dimension];
		}
	}

	/**
	 * Total element count. Shape {2,3,4} gives 2*12 = 24. A tensor with no dimensions returns 0.
	 */
	public int length() {
		if( shape.length == 0 )
			return 0;
		return shape[0]*strides[0];
	}

	/**
	 * Sets the current Tensor to have values of the other Tensor.
	 */
	public void setTo(T tensor) {
		// Reshapes to the other tensor's shape, then copies length() contiguous elements from its
		// offset to this tensor's offset.
		reshape(tensor.getShape());
		System.arraycopy(tensor.getData(),tensor.startIndex,getData(),startIndex,length());
	}
}
