package drataro;

/**
 * Marker interface for a tensor.
 */
public interface ITensor {
}
