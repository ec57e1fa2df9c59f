/*
 * Builds a view's control in two steps. createControl returns a panel that shows a loading
 * placeholder. A later event-thread task then builds each form from getForms into a MiG layout and
 * swaps the result in, or shows an error panel if building throws. While the forms are built,
 * committing is off so commit() does nothing, and an error interceptor sits on the data manager so
 * that request errors raised during loading are shown together afterwards.
 */
package com.welvotor.ui.view.common;

import com.welvotor.data.impl.DefaultingDataEntryErrorInterceptor;
import com.welvotor.ui.form.FormHelper;
import com.welvotor.ui.support.MiGLayoutBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.richclient.form.Form;

public abstract class CompositeFormLoadingView extends PhoenixView {
	private static Log logger = LogFactory.getLog(CompositeFormLoadingView.class);

	/**
	 * One panel is reused for every state; each change empties it, adds a single child, then
	 * revalidates and repaints it so the swap shows.
	 */
	private JPanel panel = getComponentFactory().createPanel(new BorderLayout());

	private DefaultingDataEntryErrorInterceptor errorInterceptor = new DefaultingDataEntryErrorInterceptor();

	protected String getLayoutConstraints() {
		return "fillx, gapy 10, flowy";
	}

	protected String getColConstraints() {
		return "[grow]";
	}

	protected String getRowConstraints() {
		return "";
	}

	/**
	 * The index is the form's position in getForms. The default gives every form the same
	 * constraints, and hidemode 3 lets a hidden form take no space.
	 */
	protected String getComponentConstraints(int index) {
		return "grow, hidemode 3";
	}

	/**
	 * Returns the panel at once with a loading placeholder; the real forms are built later
	 * on the event thread and swapped in.
	 */
	@Override
	protected JComponent createControl() {
		panel.removeAll();
		panel.add(FormHelper.createLoadingPanel());
		panel.revalidate();
		panel.repaint();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCommitting(false);
				try {
					final JComponent comp = createFormControl();

					// The finished component is added in a further event-thread task, which runs
					// after committing has been set back to true.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							panel.removeAll();
							panel.add(comp);
							panel.revalidate();
							panel.repaint();
						}
					});
				} catch (Exception e) {
					logger.error("Failed to load panel", e);
					// When createFormControl throws, it skips its own interceptor removal, so
					// showErrorPanel removes the interceptor and shows the collected errors.
					showErrorPanel();
				}
				setCommitting(true);
			}
		});
		return panel;
	}

	public void showErrorPanel() {
		getDataManager().removeRequestErrorInterceptor(errorInterceptor);
		errorInterceptor.displayErrorDialogIfRequired();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				panel.removeAll();
				panel.add(FormHelper.createErrorPanel());
				panel.revalidate();
				panel.repaint();
			}
		});
	}

	/**
	 * Runs on the event thread, since form.getControl() creates Swing components there.
	 */
	protected JComponent createFormControl() {
		errorInterceptor.clearErrors();
		getDataManager().addRequestErrorInterceptor(errorInterceptor);

		MiGLayoutBuilder builder = new MiGLayoutBuilder(getLayoutConstraints(), getColConstraints(), getRowConstraints());

		long totalStart = System.currentTimeMillis();
		Form[] forms = getForms();
		for (int index = 0; index < forms.length; index++) {
			Form form = forms[index];
			long start = System.currentTimeMillis();
			builder.add(form.getControl(), getComponentConstraints(index));
			long end = System.currentTimeMillis();
			if (logger.isDebugEnabled()) {
				logger.debug("Took " + (end - start) + " ms to load " + form.getClass().getSimpleName());
			}
		}
		long totalEnd = System.currentTimeMillis();

		if (logger.isDebugEnabled()) {
			logger.debug("Took " + (totalEnd - totalStart) + " ms to load " + getForms().length + " forms");
		}

		componentLoaded();

		getDataManager().removeRequestErrorInterceptor(errorInterceptor);
		errorInterceptor.displayErrorDialogIfRequired();

		return builder.getPanel();
	}

	/**
	 * Subclasses should override this method to receive some sort of post-load event.
	 */
	public void componentLoaded() {
	}
}
