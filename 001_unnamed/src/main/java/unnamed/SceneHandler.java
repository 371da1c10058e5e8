package unnamed;

final class SceneHandler extends SeparatorRenderer {

	public SceneHandler(MenuScreen3 paramMenuScreen3,
			FormTitle paramTitle, WidgetModel paramWidgetModel) {
		super(paramTitle, paramWidgetModel);

		paramMenuScreen3.listener = paramWidgetModel;
	}

}
