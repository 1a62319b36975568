/*
 * The app's host here: Robolectric, with org.apache.http taken whole from the app's own class path.
 * android-all holds a few classes of an older version of that library (SSLSocketFactory among
 * them), and Robolectric would prefer those, so that an https request through DefaultHttpClient's
 * default schemes would mix two versions. A device gives the app one version of the whole library.
 */
package com.lorleto.zhongtai;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
