package failable.adapters;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

/**
 * Bi-function backed by applyNop; a Throwable it raises reaches callers unwrapped and
 * undeclared.
 */
public final class UncheckedBiFunction implements FailableBiFunction{

	@Override
	public FailableBiFunction andThen(FailableFunction function) {
		return FailableBiFunctionOps.andThen(this, function);
	}

	@Override
	public final Object apply(Object first, Object second) {
		try {
			return FailableBiFunctionOps.applyNop(first, second);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	//Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		throw (T)throwable;
	}

}
