/*
 * Builds chained FailableDoubleUnaryOperator instances. andThen and compose check the second
 * operator for null at once, then return an anonymous operator that passes one operator's result
 * into the other. Any Throwable from either step reaches the caller unchanged. The no-op body
 * ignores its input.
 */
package failable.adapters;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;

/**
 * Bodies of FailableDoubleUnaryOperator's andThen and compose and of the adapter's applyAsDouble.
 */
final class FailableDoubleUnaryOps {

	private FailableDoubleUnaryOps() {
	}

	//FailableDoubleUnaryOperator.andThen: operator first, then after
	static FailableDoubleUnaryOperator andThen(final FailableDoubleUnaryOperator operator, final FailableDoubleUnaryOperator after) {
		// Checked here so that a null follow-up fails when the chain is built, not on its first
		// call.
		Objects.requireNonNull(after);
		return new FailableDoubleUnaryOperator() {
			@Override
			public double applyAsDouble(double value) throws Throwable {
				return after.applyAsDouble(operator.applyAsDouble(value));
			}
		};
	}

	//FailableDoubleUnaryOperator.compose: before first, then operator
	static FailableDoubleUnaryOperator compose(final FailableDoubleUnaryOperator operator, final FailableDoubleUnaryOperator before) {
		Objects.requireNonNull(before);
		return new FailableDoubleUnaryOperator() {
			@Override
			public double applyAsDouble(double value) throws Throwable {
				// The order matters for steps that don't commute: with before as x+1 and operator
				// as x*2, input 3 gives (3+1)*2 = 8, while andThen with after as x+1 gives 3*2+1 =
				// 7.
				return operator.applyAsDouble(before.applyAsDouble(value));
			}
		};
	}

	//FailableDoubleUnaryOperator.NOP: always 0
	static double applyAsDoubleNop(double value) {
		return 0d;
	}
}
