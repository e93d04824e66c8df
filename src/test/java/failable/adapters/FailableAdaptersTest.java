/*
 * Checks the adapter classes in this package against the commons-lang3 Failable interfaces. A
 * no-op bi-function should compose with a follow-up function. A checked exception thrown by the
 * first function of a composition should reach the caller unwrapped. Int and double unary
 * operators should run their compose and andThen steps in the expected order.
 */
package failable.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.apache.commons.lang3.function.FailableBiFunction;
import org.apache.commons.lang3.function.FailableDoubleUnaryOperator;
import org.apache.commons.lang3.function.FailableFunction;
import org.apache.commons.lang3.function.FailableIntUnaryOperator;
import org.junit.Test;

public class FailableAdaptersTest {

	/**
	 * A raw FailableFunction that prefixes its input with "got ", so each result shows which value
	 * reached the follow-up step. A null input becomes "got null".
	 */
	private static final FailableFunction DESCRIBE = new FailableFunction() {
		@Override
		public Object apply(Object value) {
			return "got " + value;
		}
	};

	@Test
	public void biFunctionComposesAndPassesCheckedExceptionsUnwrapped() throws Throwable {
		// nop bi-function gives null, then the follow-up runs on it
		assertEquals("got null", new UncheckedBiFunction().andThen(DESCRIBE).apply("a", "b"));

		final IOException failure = new IOException("disk");
		FailableBiFunction failing = new FailableBiFunction() {
			@Override
			public Object apply(Object first, Object second) throws IOException {
				throw failure;
			}
		};
		try {
			new ComposedBiFunction(failing, DESCRIBE).apply("a", "b");
			// fail() throws AssertionError, which is an Error and not caught by the Exception
			// clause below, so getting here fails the test.
			fail();
		} catch (Exception e) {
			// assertSame, rather than assertEquals, requires that the exact IOException thrown
			// above arrives, not a wrapper around it.
			assertSame(failure, e);
		}
	}

	@Test
	public void unaryOperatorsComposeInOrder() throws Throwable {
		FailableIntUnaryOperator plusOne = new FailableIntUnaryOperator() {
			@Override
			public int applyAsInt(int value) {
				return value + 1;
			}
		};
		FailableIntUnaryOperator timesTwo = new FailableIntUnaryOperator() {
			@Override
			public int applyAsInt(int value) {
				return value * 2;
			}
		};
		// identity, then +1, then *2 ; *2 before identity then +1
		assertEquals(10, new UncheckedIntUnaryOperatorWrapper().andThen(plusOne).andThen(timesTwo).applyAsInt(4));
		// compose runs timesTwo before the identity, so 4 * 2 = 8, and then plusOne gives 9. By
		// contrast, the andThen chain above gives (4 + 1) * 2 = 10.
		assertEquals(9, new UncheckedIntUnaryOperatorWrapper().compose(timesTwo).andThen(plusOne).applyAsInt(4));
		// nop gives 0 whatever it is given
		assertEquals(1, new UncheckedIntUnaryOperator().compose(timesTwo).andThen(plusOne).applyAsInt(4));

		FailableDoubleUnaryOperator plusHalf = new FailableDoubleUnaryOperator() {
			@Override
			public double applyAsDouble(double value) {
				return value + 0.5;
			}
		};
		// compose runs plusHalf first, giving 8.5, and the no-op operator then returns 0.0. With
		// andThen, the no-op runs first and yields 0.0, which plusHalf turns into the 0.5 expected
		// below.
		assertEquals(0.0, new UncheckedDoubleUnaryOperator().compose(plusHalf).applyAsDouble(8), 0);
		assertEquals(0.5, new UncheckedDoubleUnaryOperator().andThen(plusHalf).applyAsDouble(8), 0);
	}
}
