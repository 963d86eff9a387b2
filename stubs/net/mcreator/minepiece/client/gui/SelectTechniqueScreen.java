// Stand-in for the base mod: the technique selection screen (the addon's mixins add their buttons in its init).
package net.mcreator.minepiece.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectTechniqueScreen extends Screen {
	public SelectTechniqueScreen() {
		super(Component.m_237115_("gui.minepiece.select_technique"));
	}

	@Override
	protected void m_7856_() {
		super.m_7856_();
		m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_()).m_252987_(this.f_96543_ / 2 - 40, this.f_96544_ - 30, 80, 20).m_253136_());
	}
}
