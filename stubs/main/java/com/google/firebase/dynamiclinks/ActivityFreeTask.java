// Part of the Firebase Dynamic Links stand-in: wraps a real (play-services-tasks) Task and runs
// activity-scoped listeners as plain ones, since the activity scope needs androidx.fragment,
// which is not on the class path here.
package com.google.firebase.dynamiclinks;

import android.app.Activity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Task members not overridden here, such as addOnCompleteListener and continueWith, fall to the
 * play-services-tasks Task defaults, which throw UnsupportedOperationException, although the
 * wrapped task supports them.
 */
class ActivityFreeTask<T> extends Task<T> {
	private final Task<T> task;

	ActivityFreeTask(Task<T> task) {
		this.task = task;
	}

	@Override
	public Task<T> addOnFailureListener(OnFailureListener listener) {
		task.addOnFailureListener(listener);
		return this;
	}

	@Override
	public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
		return addOnFailureListener(listener);
	}

	@Override
	public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
		task.addOnFailureListener(executor, listener);
		return this;
	}

	@Override
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		task.addOnSuccessListener(listener);
		return this;
	}

	@Override
	public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
		return addOnSuccessListener(listener);
	}

	@Override
	public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
		task.addOnSuccessListener(executor, listener);
		return this;
	}

	@Override
	public Exception getException() {
		return task.getException();
	}

	@Override
	public T getResult() {
		return task.getResult();
	}

	@Override
	public <X extends Throwable> T getResult(Class<X> type) throws X {
		return task.getResult(type);
	}

	@Override
	public boolean isCanceled() {
		return task.isCanceled();
	}

	@Override
	public boolean isComplete() {
		return task.isComplete();
	}

	@Override
	public boolean isSuccessful() {
		return task.isSuccessful();
	}
}
