// Stand-in for xUtils 2 (com.lidroid.xutils.ViewUtils): sets the @ContentView layout, fills @ViewInject fields and binds @OnClick methods by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	public static void inject(Activity activity) {
		ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
		if (contentView != null) {
			activity.setContentView(contentView.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Fills the handler's own fields and binds its own methods, with the views found under root. */
	public static void inject(final Object handler, View root) {
		Class<?> cls = handler.getClass();
		// Unlike xUtils, other field annotations such as @ResInject are not handled.
		for (Field field : cls.getDeclaredFields()) {
			ViewInject viewInject = field.getAnnotation(ViewInject.class);
			if (viewInject == null)
				continue;
			field.setAccessible(true);
			try {
				// static fields are set the same way (the handler is then ignored)
				field.set(handler, root.findViewById(viewInject.value()));
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		// xUtils also binds @OnLongClick, @OnItemClick and other event annotations; only @OnClick
		// is bound here.
		for (final Method method : cls.getDeclaredMethods()) {
			OnClick onClick = method.getAnnotation(OnClick.class);
			if (onClick == null)
				continue;
			method.setAccessible(true);
			for (int id : onClick.value()) {
				View view = root.findViewById(id);
				if (view == null)
					continue;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							method.invoke(handler, v);
						} catch (IllegalAccessException e) {
							throw new RuntimeException(e);
						} catch (InvocationTargetException e) {
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException)
								throw (RuntimeException) cause;
							if (cause instanceof Error)
								throw (Error) cause;
							throw new RuntimeException(cause);
						}
					}
				});
			}
		}
	}
}
