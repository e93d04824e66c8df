package failable.adapters;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableFunction;

/**
 * Bodies of FailableBiFunction's andThen and of the adapters' apply methods.
 */
final class FailableBiFunctionOps {

	private FailableBiFunctionOps() {
	}

	//FailableBiFunction.andThen: apply the function, then the follow-up on its result
	static FailableBiFunction andThen(FailableBiFunction function, FailableFunction after) {
		Objects.requireNonNull(after);
		return new ComposedBiFunction(function, after);
	}

	static Object applyComposed(FailableBiFunction function1, FailableFunction function2, Object first, Object second) throws Throwable {
		return function2.apply(function1.apply(first, second));
	}

	//FailableBiFunction.nop(): returns null
	static Object applyNop(Object first, Object second) {
		return null;
	}
}
