/*
 * Supplies the library's no-op FailableObjDoubleConsumer under an unchecked generic cast, plus a
 * static accept that ignores both arguments.
 */
package failable.adapters;

import org.apache.commons.lang3.function.FailableObjDoubleConsumer;

public final class ObjDoubleConsumers<T, E extends Throwable>{

	@SuppressWarnings("unchecked")
	public static <T, E extends Throwable> FailableObjDoubleConsumer<T, E> nop() {
		return FailableObjDoubleConsumer.NOP;
	}

    public static void accept(Object object, double value) throws Throwable {}
}
