package rocks.langhaarschneider.subsonicster.di

import android.annotation.SuppressLint
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.inject.Qualifier
import javax.inject.Singleton
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import rocks.langhaarschneider.subsonicster.data.api.SubSonicApiService

/**
 * Marks the client that accepts any certificate and host name, used only for a SubSonic server
 * whose config disables TLS verification.
 */
@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class SubsonicUnsafeTls

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    @Provides
    @Singleton
    fun provideDefaultOkHttpClient(): OkHttpClient = OkHttpClient()

    @SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
    @Provides
    @Singleton
    @SubsonicUnsafeTls
    fun provideSubsonicUnsafeTlsOkHttpClient(): OkHttpClient {
        val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) = Unit
            override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
        }
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(trustAll), SecureRandom())
        }
        return OkHttpClient.Builder()
            .sslSocketFactory(sslContext.socketFactory, trustAll)
            .hostnameVerifier { _, _ -> true }
            .build()
    }

    @Provides
    @Singleton
    fun provideSubSonicApiServiceFactory(
        okHttpClient: OkHttpClient,
        @SubsonicUnsafeTls unsafeTlsOkHttpClient: OkHttpClient,
        gson: Gson
    ): SubSonicApiServiceFactory = object : SubSonicApiServiceFactory {
        override fun create(baseUrl: String, disableTlsVerification: Boolean): SubSonicApiService =
            Retrofit.Builder()
                // Retrofit resolves "rest/..." against the base URL, which must end with a slash.
                .baseUrl(baseUrl.trim().trimEnd('/') + "/")
                .client(if (disableTlsVerification) unsafeTlsOkHttpClient else okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SubSonicApiService::class.java)
    }
}
