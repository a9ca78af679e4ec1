package android.arch.lifecycle;

/**
 * postValue and setValue only widen access; onActive and onInactive throw AbstractMethodError
 * whenever the framework calls them.
 */
public class m_2<T> extends LiveData<T> {
    @Override // android.arch.lifecycle.LiveData
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override // android.arch.lifecycle.LiveData
    public void setValue(T value) {
        super.setValue(value);
    }

    @Override // android.arch.lifecycle.LiveData
    protected void onActive() {
        throw new AbstractMethodError();
    }

    @Override // android.arch.lifecycle.LiveData
    protected void onInactive() {
        throw new AbstractMethodError();
    }
}
