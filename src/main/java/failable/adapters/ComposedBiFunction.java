/*
 * Joins a failable bi-function and a failable function into one FailableBiFunction: apply passes
 * both stored functions and the two arguments to FailableBiFunctionOps.applyComposed, and andThen
 * hands this object to FailableBiFunctionOps.andThen.
 */
package failable.adapters;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

public final class ComposedBiFunction implements FailableBiFunction{
	
	public final FailableBiFunction function1;
	public final FailableFunction function2;
	
	public ComposedBiFunction(FailableBiFunction function1, FailableFunction function2) {
		this.function1 = function1;
		this.function2 = function2;
	}

	@Override
	public FailableBiFunction andThen(FailableFunction function) {
		return FailableBiFunctionOps.andThen(this, function);
	}

	@Override
	public final Object apply(Object first, Object second) {
		try {
			return FailableBiFunctionOps.applyComposed(this.function1, this.function2, first, second);
		} catch (Throwable throwable) {
			throw rethrow(throwable);
		}
	}
	
	//Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
		// T is erased at runtime, so the original throwable is thrown as is; the RuntimeException
		// return type only lets callers write throw rethrow(...).
		throw (T)throwable;
	}

}
