/*
 * Supplies a fresh, empty MutableLiveData<String> as a Kotlin no-argument function, with two
 * shared instances told apart by an integer kind.
 */
package app.lazy;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MutableLiveDataFactory extends Lambda<MutableLiveData<String>> implements Function0<MutableLiveData<String>> {
    public static final MutableLiveDataFactory ZERO = new MutableLiveDataFactory(0);
    public static final MutableLiveDataFactory ONE = new MutableLiveDataFactory(1);
    public final int kind;

    public MutableLiveDataFactory(int kind) {
        // Arity 0 matches Function0, so Kotlin treats this object as a no-argument lambda.
        super(0);
        this.kind = kind;
    }

    @Override
    public final MutableLiveData<String> invoke() {
        // Both known kinds build an identical new empty holder on every call, and nothing is
        // cached.
        switch (this.kind) {
            case 0:
                return new MutableLiveData<>();
            case 1:
                return new MutableLiveData<>();
            default:
                throw null;
        }
    }
}
