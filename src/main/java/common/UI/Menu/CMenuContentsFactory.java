/*
 * Creates menu content views by reflection. loadContentView instantiates the class named by the
 * menu's loadPath. It uses a (Context) constructor when the menu has no bundle and a (Context,
 * Bundle) constructor otherwise. Any failure gives a CErrorView instead. The view is tagged with
 * the menu and, under a resource key, with the listener. create loads an order-menu provider class
 * from the app's own package.
 */
package common.UI.Menu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import common.UI.Component.Content.CBaseView;
import common.UI.Component.Content.CErrorView;
import common.UI.R;
import common.util.Logger;

import java.lang.reflect.Constructor;

public abstract class CMenuContentsFactory
{
	private final static String TAG = CMenuContentsFactory.class.getSimpleName();

	public interface IOrderMenuProvider
	{
		public View getOrderMenuView();
	}

	public static CBaseView loadContentView(Context context, CMenuItemInfo menu)
	{
		return loadContentView(context, menu, null);
	}

	public static CBaseView loadContentView(Context context, final CMenuItemInfo menu, final ISelectMenuListener listener)
	{
		CBaseView view = null;
		try
		{
			String classname = menu.loadPath;
			if(Logger.enabled) Logger.i(TAG, "loadContentView.classname=" + classname);

			Class<?> clazz = Class.forName(classname);
			// getConstructor finds only public constructors, so the target class needs a public
			// one with exactly these parameter types.
			if(menu.bundle == null)
			{
				Constructor<?> constructor = clazz.getConstructor(new Class<?>[] { Context.class });
				view = (CBaseView)constructor.newInstance(context);
			}
			else
			{
				Constructor<?> constructor = clazz.getConstructor(new Class<?>[] { Context.class, Bundle.class });
				view = (CBaseView)constructor.newInstance(context, menu.bundle);
			}
		}
		catch(Exception e)
		{
			// Any exception, such as an unknown class, a missing constructor, or a class that is
			// not a CBaseView, ends here.
			Logger.e(TAG, "loadContentView", e);
			view = new CErrorView(context);
		}

		if(view != null)
		{
			view.setTag(menu);
			// A second, keyed tag, so code holding only the view can get back the listener.
			view.setTag(R.integer.menu_access_tag_key, listener);
		}
		return view;
	}

	public static IOrderMenuProvider create(Context context)
	{
		if(Logger.enabled) Logger.d(TAG, "create():context=" + context);

		try
		{
			// The class name is built from the runtime package name, so each app build supplies
			// its own implementation.
			String clazzName = context.getPackageName() + ".UI.COrderMenuProviderImpl";
			Class<?> clazz = Class.forName(clazzName);
			Constructor<?>[] constructors = clazz.getConstructors();
			for(Constructor<?> constructor : constructors)
			{
				Class<?>[] paramObjects = constructor.getParameterTypes();
				// Takes the first public constructor with exactly one parameter whose type name is
				// Context. It returns null when the class is absent, which is logged as a warning,
				// or when nothing matches or construction fails.
				if(paramObjects != null && paramObjects.length == 1 && paramObjects[0].getName().equals("android.content.Context"))
				{
					return (IOrderMenuProvider)constructor.newInstance(context);
				}
			}
		}
		catch(ClassNotFoundException e)
		{
			Logger.w(TAG, "create", e);
		}
		catch(Exception e)
		{
			Logger.e(TAG, "create", e);
		}

		return null;
	}
}
