package io.display.sdk;

/**
 * {@link DioActivity} on a translucent theme (see the manifest), for ads that let the app show
 * through.
 */
public class DioTranslucentActivity extends DioActivity {
}
