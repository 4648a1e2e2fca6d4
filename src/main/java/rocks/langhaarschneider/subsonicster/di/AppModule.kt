package rocks.langhaarschneider.subsonicster.di

import android.content.Context
import com.google.gson.Gson
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import rocks.langhaarschneider.subsonicster.data.local.ConfigDataStore

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * ConfigDataStore and AudioPlayer take a plain Context: the application's.
     */
    @Provides
    fun provideContext(@ApplicationContext context: Context): Context = context

    @Provides
    @Singleton
    fun provideConfigDataStore(context: Context): ConfigDataStore = ConfigDataStore(context)

    @Provides
    @Singleton
    fun provideGson(): Gson = Gson()
}
