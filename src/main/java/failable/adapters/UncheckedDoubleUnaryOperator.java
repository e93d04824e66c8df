package failable.adapters;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Double operator whose applyAsDouble declares no checked exception; failures from
 * applyAsDoubleNop propagate unchanged.
 */
public final class UncheckedDoubleUnaryOperator implements FailableDoubleUnaryOperator{


	@Override
	public FailableDoubleUnaryOperator andThen(FailableDoubleUnaryOperator operator) {
		return FailableDoubleUnaryOps.andThen(this, operator);
	}

	@Override
	public final double applyAsDouble(double value) {
		try {
			return FailableDoubleUnaryOps.applyAsDoubleNop(value);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public FailableDoubleUnaryOperator compose(FailableDoubleUnaryOperator operator) {
		return FailableDoubleUnaryOps.compose(this, operator);
	}

	//Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

}
