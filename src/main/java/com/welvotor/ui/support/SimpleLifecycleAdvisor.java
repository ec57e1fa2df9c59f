/*
 * Adjusts the Spring Rich Client lifecycle around the main window. Before the window opens, it
 * picks the initial size from the language of the locale in the user settings. Once the window
 * opens, it loads any file given at launch through the open-config command. On close, it runs the
 * shutdown command and returns that command's verdict. After startup, it runs the auto-update
 * dialog. The status bar is fetched by bean name, so both setters must run before getStatusBar is
 * called.
 */
package com.welvotor.ui.support;

import com.welvotor.phoenix.application.PhoenixMain;
import com.welvotor.phoenix.common.AutoUpdateTaskDialog;
import com.welvotor.phoenix.commands.fileMenu.OpenConfigFileCommand;
import com.welvotor.phoenix.commands.fileMenu.save.ShutdownApplicationCommand;
import com.welvotor.phoenix.util.XMLConfiguration;

import java.awt.Dimension;
import java.io.File;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.richclient.application.ApplicationWindow;
import org.springframework.richclient.application.config.ApplicationWindowConfigurer;
import org.springframework.richclient.application.config.DefaultApplicationLifecycleAdvisor;
import org.springframework.richclient.application.statusbar.StatusBar;
import org.springframework.richclient.command.CommandManager;

public class SimpleLifecycleAdvisor extends DefaultApplicationLifecycleAdvisor implements ApplicationContextAware
{
    private final Log logger = LogFactory.getLog( getClass() );
    private ApplicationContext applicationContext;
    /**
     * Name of the StatusBar bean in the application context; set through configuration.
     */
    private String statusbarBeanName;

	@Override
	public void onPreWindowOpen(
			ApplicationWindowConfigurer configurer) {
		super.onPreWindowOpen(configurer);
		// The name returned is in the JVM's default locale, so "French" and "Spanish" match only
		// when that default displays them in English; both get 1080x720, every other language
		// 1000x704.
		if (getCurrentLocalLanguage().equalsIgnoreCase("French")) {
			configurer.setInitialSize(new Dimension(1080, 720));
		} else if (getCurrentLocalLanguage().equalsIgnoreCase("Spanish")) {
			configurer.setInitialSize(new Dimension(1080, 720));			
		} else {
			configurer.setInitialSize(new Dimension(1000, 704));
		}
	}
	private String getCurrentLocalLanguage() 
	{
		String localeStr = XMLConfiguration.getUserSettings().get("userSettings/locale");
		// Only the text before the first underscore is used, so "fr_FR" gives "fr", which shows as
		// "French" under an English default locale; a null setting makes split throw.
		String[] localeParts = localeStr.split("_");
		Locale locale = new Locale(localeParts[0]);
		return locale.getDisplayLanguage();
	}

	public void onCommandsCreated( ApplicationWindow window )
    {
        if( logger.isInfoEnabled() )
        {
            logger.info( "onCommandsCreated( windowNumber=" + window.getNumber() + " )" );
        }
    }

    public void onWindowCreated( ApplicationWindow window )
    {
        if( logger.isInfoEnabled() )
        {
            logger.info( "onWindowCreated( windowNumber=" + window.getNumber() + " )" );
        }
    }

    public void onWindowOpened( ApplicationWindow window )
    {
        if( logger.isInfoEnabled() )
        {
            logger.info( "onWindowOpened( windowNumber=" + window.getNumber() + " )" );
        }
        
        if (PhoenixMain.getFileToOpen() != null) {
            // The cast assumes the bean registered under this id is an OpenConfigFileCommand.
            OpenConfigFileCommand openCommand = (OpenConfigFileCommand)window.getCommandManager().getCommand("openConfigFileCommand");
            openCommand.openFile(new File(PhoenixMain.getFileToOpen()));
        }
        
    }

    public boolean onPreWindowClose( ApplicationWindow window )
    {
        if( logger.isInfoEnabled() )
        {
            logger.info( "onPreWindowClose( windowNumber=" + window.getNumber() + " )" );
        }
        // Looks up the command through the application's active window, not the window passed in.
        CommandManager commandManager = getApplication().getActiveWindow().getCommandManager();
        ShutdownApplicationCommand exitCommand = (ShutdownApplicationCommand)commandManager.getCommand("shutdownApplicationCommand");
        
        // Executes first so that isShutdownAllowed reflects this run; returning false keeps the
        // window open.
        exitCommand.execute();
        return exitCommand.isShutdownAllowed();
    }
    
    @Override
	public void onPostStartup() {
		if( logger.isInfoEnabled() )
        {
            logger.info( "onPostStartup()" );
        }
		
		// Runs only after the application has fully started.
		AutoUpdateTaskDialog updateDialog = new AutoUpdateTaskDialog();
		updateDialog.run();
	}
    
    public StatusBar getStatusBar()
    {
        // Looked up on every call rather than cached.
        return ( StatusBar )applicationContext.getBean( statusbarBeanName );
    }

    public void setStatusbarBeanName(String statusbarBeanName)
    {
        this.statusbarBeanName = statusbarBeanName;
    }

    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        this.applicationContext = applicationContext;
    }
}
