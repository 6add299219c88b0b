package drataro;

/**
 * @param <T> Tensor type
 */
public interface DFunction<T extends Tensor<T>>  extends Function<T> {
}
