package com.zallador.cis.gui.generate;

import com.zallador.cis.server.InteractionSessionMgrFactory;
import com.zallador.cis.server.ServerLog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows the generation addons configured in cisconfig.xml (&lt;generationaddon classname&gt;) and
 * creates a fresh set of them for every generation run.
 */
public class GenerationAddonFactory {

	static Set s_classNames = new LinkedHashSet();

	public static synchronized void addGenerationAddonClassName(String className) {
		if (className != null && className.trim().length() > 0)
			s_classNames.add(className.trim());
	}

	/**
	 * @return new instances of all configured addons; addons that cannot be created are logged and
	 *         left out
	 */
	public static synchronized IGenerationAddon[] getGenerationAddons() {
		ClassLoader cld = GenerationAddonFactory.class.getClassLoader();
		if (InteractionSessionMgrFactory.isAlive())
			cld = InteractionSessionMgrFactory.getInteractionSessionMgr().findCurrentClassLoader();
		List addons = new ArrayList();
		for (Object name : s_classNames) {
			try {
				addons.add((IGenerationAddon) Class.forName((String) name, true, cld).getDeclaredConstructor().newInstance());
			} catch (Throwable t) {
				ServerLog.append("E", "GenerationAddonFactory: can not create generation addon " + name);
				ServerLog.appendException(t);
			}
		}
		return (IGenerationAddon[]) addons.toArray(new IGenerationAddon[addons.size()]);
	}
}
