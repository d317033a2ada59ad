/*
 * Implements the library interface c while only storing the adapter passed in.
 */
package app.ads;

import com.google.ads.mediation.AbstractAdViewAdapter;

public final class AdapterListener implements h.d.b.b.a.y.c
{
    public final AbstractAdViewAdapter adapter;

    public AdapterListener(final AbstractAdViewAdapter adapter)
    {
        this.adapter = adapter;
    }
}
