/*
 * Adapts the zzlj interface onto a zzez service by handing each call straight to one service
 * method and returning that method's result unchanged. The adapter keeps no state besides the
 * service reference and adds no checks, copies or ordering of its own. Any call-order rules
 * therefore belong to the service.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.zzez;
import com.google.android.gms.measurement.internal.zzjr;
import com.google.android.gms.measurement.internal.zzjs;
import com.google.android.gms.measurement.internal.zzlj;

import java.util.List;
import java.util.Map;

public final class EventListenerAdapter implements zzlj {
    /**
     * Set once by the constructor and never checked, so a null service makes every method throw
     * NullPointerException on its first use.
     */
    public final zzez service;

    public EventListenerAdapter(zzez service) {
        this.service = service;
    }

    /**
     * Forwards to service.zzi with no timestamp, unlike zzb, which passes a timestamp on to
     * service.zzj.
     */
    @Override
    public final void zza(String origin, String name, Bundle params) {
        service.zzi(origin, name, params);
    }

    // The second long is ignored; 0L is always passed on.
    @Override
    public final void zzb(String origin, String name, Bundle params, long timestamp, long ignored) {
        service.zzj(origin, name, params, timestamp, 0L);
    }

    /**
     * Returns the service's map itself, with no copy or filtering added here.
     */
    @Override
    public final Map zzd(String origin, String name, boolean flag) {
        return service.zzC(origin, name, flag);
    }

    /**
     * Listener registration is delegated as well; zze takes a zzjr, while zzf and zzg both take a
     * zzjs but reach different service methods, so swapping them changes behavior.
     */
    @Override
    public final void zze(zzjr listener) {
        service.zzd(listener);
    }

    @Override
    public final void zzf(zzjs listener) {
        service.zzf(listener);
    }

    @Override
    public final void zzg(zzjs listener) {
        service.zzg(listener);
    }

    /**
     * The four string getters pair with service methods out of alphabetical order (zzh to zzA, zzi
     * to zzB, zzj to zzy, zzk to zzx), so this mapping must be kept exactly.
     */
    @Override
    public final String zzh() {
        return service.zzA();
    }

    @Override
    public final String zzi() {
        return service.zzB();
    }

    @Override
    public final String zzj() {
        return service.zzy();
    }

    @Override
    public final String zzk() {
        return service.zzx();
    }

    @Override
    public final long zzl() {
        return service.zzz();
    }

    @Override
    public final void zzm(String value) {
        service.zzu(value);
    }

    @Override
    public final void zzn(String value) {
        service.zzv(value);
    }

    @Override
    public final void zzo(Bundle bundle) {
        service.zzl(bundle);
    }

    @Override
    public final void zzp(String origin, String name, Bundle params) {
        service.zzm(origin, name, params);
    }

    @Override
    public final List zzq(String origin, String name) {
        return service.zzn(origin, name);
    }

    /**
     * The int from service.zzF is returned as is, with no range check here.
     */
    @Override
    public final int zzr(String name) {
        return service.zzF(name);
    }

    @Override
    public final Object zzx(int i) {
        return service.zzJ(i);
    }
}
