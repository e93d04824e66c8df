package failable.adapters;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Int operator backed by applyAsIntIdentity; its failures propagate unchanged rather than being
 * wrapped.
 */
public final class UncheckedIntUnaryOperatorWrapper implements FailableIntUnaryOperator {

	@Override
	public FailableIntUnaryOperator andThen(FailableIntUnaryOperator operator) {
		return FailableIntUnaryOps.andThen(this, operator);
	}

	@Override
	public final int applyAsInt(int value) {
		try {
			return FailableIntUnaryOps.applyAsIntIdentity(value);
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
