/*
 * Builds object pools that fall back to a factory when empty and flag Poolable objects as live or
 * released. acquire takes a pooled instance or creates one, then clears its release flag. release
 * sets the flag, runs the resetter, then offers the instance back to the underlying pool. create
 * wraps a synchronized pool of the given capacity with a no-op resetter.
 */
package app.pool;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

public final class FactoryPools
{
    public interface Poolable
    {
        @NonNull
        Releasable getReleaseTracker();
    }

    public interface Factory<T>
    {
        T create();
    }

    public interface Resetter<T>
    {
        void reset(@NonNull T t);
    }


    public static final class FactoryBackedPool<T> implements Pools.Pool<T>
    {
        public final Factory<T> factory;
        public final Pools.Pool<T> pool;
        public final Resetter<T> resetter;

        public FactoryBackedPool(@NonNull Pools.Pool<T> pool, @NonNull Factory<T> factory, @NonNull Resetter<T> resetter)
        {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        public T acquire()
        {
            T result = this.pool.acquire();
            // The backing pool returns null when empty, so acquire builds a new instance instead
            // of returning null.
            if (result == null)
            {
                result = this.factory.create();
                if (Log.isLoggable("FactoryPools", Log.VERBOSE))
                {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }
            // The cast requires each Poolable's tracker to be a ReleaseTracker; any other
            // Releasable throws ClassCastException here and in release.
            if (result instanceof Poolable)
            {
                ((Releasable.ReleaseTracker) ((Poolable) result).getReleaseTracker()).released = false;
            }
            return result;
        }

        public boolean release(@NonNull T instance)
        {
            if (instance instanceof Poolable)
            {
                ((Releasable.ReleaseTracker) ((Poolable) instance).getReleaseTracker()).released = true;
            }
            this.resetter.reset(instance);
            // Returns false when the backing pool is full, for example a size-2 pool already
            // holding two; the instance is still flagged released and reset.
            return this.pool.release(instance);
        }
    }

    @NonNull
    public static <T extends Poolable> Pools.Pool<T> create(int maxPoolSize, @NonNull Factory<T> factory)
    {
        Pools.Pool<T> pool = new Pools.SynchronizedPool<T>(maxPoolSize);
        Resetter resetter = noOpResetter;
        return new FactoryBackedPool<T>(pool, factory, resetter);
    }

    public static final Resetter<Object> noOpResetter = new Resetter<Object>()
    {
        @Override
        public void reset(@NonNull Object object)
        {
        }
    };}
