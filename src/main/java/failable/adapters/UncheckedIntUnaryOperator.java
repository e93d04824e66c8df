package failable.adapters;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Int operator whose applyAsInt declares no checked exception; any Throwable from
 * applyAsIntNop propagates unchanged through rethrow.
 */
public final class UncheckedIntUnaryOperator implements FailableIntUnaryOperator{

	@Override
	public FailableIntUnaryOperator andThen(FailableIntUnaryOperator operator) {
		return FailableIntUnaryOps.andThen(this, operator);
	}

	@Override
	public final int applyAsInt(int value) {
		try {
			return FailableIntUnaryOps.applyAsIntNop(value);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}

	@Override
	public FailableIntUnaryOperator compose(FailableIntUnaryOperator operator) {
		return FailableIntUnaryOps.compose(this, operator);
	}

	//Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

}
