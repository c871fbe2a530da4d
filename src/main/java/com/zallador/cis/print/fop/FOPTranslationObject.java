package com.zallador.cis.print.fop;

/**
 * Language, project and translation file the tag handlers of the current FOP run translate their
 * texts with. One instance per thread, so concurrent runs do not mix their settings.
 */
public class FOPTranslationObject
{
    private static ThreadLocal s_instance = new ThreadLocal();

    private String m_language;
    private String m_project;
    private String m_translationFileName;

    /**
     * Starts with a fresh, empty instance for the current thread.
     */
    public static void initSingleton()
    {
        s_instance.set(new FOPTranslationObject());
    }

    public static FOPTranslationObject getInstance()
    {
        if (s_instance.get() == null)
            initSingleton();
        return (FOPTranslationObject) s_instance.get();
    }

    public void setLanguage(String language)
    {
        m_language = language;
    }

    public String getLanguage()
    {
        return m_language;
    }

    public void setProject(String project)
    {
        m_project = project;
    }

    public String getProject()
    {
        return m_project;
    }

    public void setTranslationFileName(String translationFileName)
    {
        m_translationFileName = translationFileName;
    }

    public String getTranslationFileName()
    {
        return m_translationFileName;
    }
}
