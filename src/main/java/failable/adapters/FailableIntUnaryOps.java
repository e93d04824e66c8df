package failable.adapters;

import java.util.Objects;

import org.apache.commons.lang3.function.FailableIntUnaryOperator;

/**
 * Bodies of FailableIntUnaryOperator's andThen and compose and of the adapters' applyAsInt.
 */
final class FailableIntUnaryOps {

	private FailableIntUnaryOps() {
	}

	//FailableIntUnaryOperator.andThen: operator first, then after
	static FailableIntUnaryOperator andThen(final FailableIntUnaryOperator operator, final FailableIntUnaryOperator after) {
		Objects.requireNonNull(after);
		return new FailableIntUnaryOperator() {
			@Override
			public int applyAsInt(int value) throws Throwable {
				return after.applyAsInt(operator.applyAsInt(value));
			}
		};
	}

	//FailableIntUnaryOperator.compose: before first, then operator
	static FailableIntUnaryOperator compose(final FailableIntUnaryOperator operator, final FailableIntUnaryOperator before) {
		Objects.requireNonNull(before);
		return new FailableIntUnaryOperator() {
			@Override
			public int applyAsInt(int value) throws Throwable {
				return operator.applyAsInt(before.applyAsInt(value));
			}
		};
	}

	//FailableIntUnaryOperator.NOP: always 0
	static int applyAsIntNop(int value) {
		return 0;
	}

	//FailableIntUnaryOperator.identity(): the value itself
	static int applyAsIntIdentity(int value) {
		return value;
	}
}
