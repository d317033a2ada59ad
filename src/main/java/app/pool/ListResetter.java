/*
 * Resetter that empties a pooled List on release; non-List objects throw ClassCastException.
 */
package app.pool;

import androidx.annotation.NonNull;

import java.util.List;

public class ListResetter implements FactoryPools.Resetter
{
    @Override
    public void reset(@NonNull Object object)
    {
        List list = (List) object;
        list.clear();
    }
}
