package drataro;

import deepboof.misc.TensorOps;

/**
 * Tensor backed by a flat data array, with a start offset and per-dimension strides.
 */
public abstract class Tensor<T extends Tensor> extends BaseTensor {

	/**
	 * Offset of the first tensor value in the data array.
	 */
	public int b = 0;

	/**
	 * If set to true then this tensor is a sub-tensor.
	 */
	public boolean c = false;

	/**
	 * Stride of each dimension.
	 */
	public int d[] = new int[0];

	/**
	 * Reshapes the tensor into the provided shape.  If the underlying array needs to grow it will.
	 * If it needs to shrink then the array is left alone.
	 *
	 * @param shape New tensor shape.
	 */
	public void a( int ... shape ) {
		// The shape array is reallocated only when the number of dimensions changes.
		if( a.length != shape.length )
			a = new int[shape.length];

		System.arraycopy(shape,0,a,0,shape.length);

		d();
	}

	/**
	 * Increase the size of the underlying array as needed.
	 */
	public void d() {
		int size = TensorOps.tensorLength(a);

		f();

		// The array grows only when it cannot hold offset plus size. Growing is refused for
		// sub-tensors. Passing just size is correct only because the offset must then be zero.
		if( e() < this.b + size ) {
			if( c )
				throw new IllegalArgumentException("Can't reshape sub-tensors if it requires the data array to grow");
			else if( this.b != 0 )
				throw new RuntimeException("BUG: Not a sub-tensor and startIndex isn't zero!");

			b(size);
		}
	}

	protected abstract void b(int requiredSize);

	/**
	 * Returns the raw data array
	 */
	public abstract Object c();

	/**
	 * Returns the number of elements in the underlying array
	 *
	 * @return number of elements in the data array
	 */
	protected abstract int e();

	/**
	 * Returns the index of a coordinate inside the underlying array.
	 *
	 * @param indexes coordinates
	 * @return index in array
	 */
	public int b( int ...indexes ) {
		// Index is offset plus the sum of index times stride. Shape {2,3,4} has strides {12,4,1},
		// so (1,2,3) maps to 12+8+3 = 23 past the offset.
		int sum = 0;
		for( int i = 0; i < indexes.length; i++ ) {
			sum += indexes[i] * d[i];
		}
		return sum + b;
	}

	public int c( int index0 ) {
		return b + index0;
	}

	/**
	 * The last index is added unscaled, which relies on f() giving the last dimension a stride of
	 * 1.
	 */
	public int a( int i0, int i1, int i2 ) {
		return b + i0 *d[0] + i1*d[1] + i2;
	}

	public int a( int i0, int i1, int i2, int i3 ) {
		return b + i0 *d[0] + i1*d[1] + i2*d[2] + i3;
	}

	/**
	 * Row-major strides: the last dimension gets 1, and each earlier one gets the product of all
	 * later sizes. Shape {2,3,4} gives {12,4,1}.
	 */
	public void f() {
		if( d.length != a.length ) {
			d = new int[a.length];
		}
		int previous = 1;
		for( int i = a.length-1; i >= 0; i-- ) {
			d[i] = previous;
			previous *= a[i];
		}
	}

	@Override
	public int a_( int dimension ) {
		if( dimension < 0 ) {
			return a[a.length+dimension];
		} else {
			return a[dimension];
		}
	}

	/**
	 * Total element count. Shape {2,3,4} gives 2*12 = 24. A tensor with no dimensions returns 0.
	 */
	public int g() {
		if( a.length == 0 )
			return 0;
		return a[0]*d[0];
	}

	/**
	 * Sets the current Tensor to have values of the other Tensor.
	 */
	public void a(T tensor) {
		// Reshapes to the other tensor's shape, then copies g() contiguous elements from its
		// offset to this tensor's offset.
		a(tensor.b_());
		System.arraycopy(tensor.c(),tensor.b,c(),b,g());
	}
}
