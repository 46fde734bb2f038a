/*
 * Wraps a Retrofit instance; createService builds API interface implementations from it, and
 * getRetrofit exposes it for derived builders.
 */
package app.network;

import retrofit2.Retrofit;

public class ServiceClient {

    private Retrofit retrofit;

    public ServiceClient(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }
}
