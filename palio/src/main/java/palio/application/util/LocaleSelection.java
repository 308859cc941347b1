/*
 * Keeps the language of the interface as a language tag in the global configuration under
 * application.locale. selectLocaleAtStartup reads the tag and makes it the default Locale, which
 * CommonsLanguage then uses on each bundle lookup. The configuration editor connects a combo box
 * of TAGS to the same key through ComboControl. selectLocaleAtStartup is the only place that sets
 * the locale, so a new choice applies from the next startup, as the label under the combo says.
 */
package palio.application.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import palio.application.Home;
import palio.application.config.CommonPreferences.AbstractConfigurationEditor;
import palio.application.gui.Borders;
import palio.application.gui.controls.Control;

import torn.util.FormatHandlers;

/**
 * The language of the user interface, kept in the global configuration as a language tag.
 */
public final class LocaleSelection{

	private static final String LOCALE_KEY = "application.locale";
	/**
	 * null stands for the system's locale.
	 */
	private static final String[] TAGS = { null, "en" };

	private LocaleSelection(){
	}

	/**
	 * Must run before any text bundle is loaded.
	 */
	public static void selectLocaleAtStartup(){
		String tag = Home.getGlobalConfiguration().getString(LOCALE_KEY, null);
		// With no stored tag the JVM's default locale stays in place; the null entry of TAGS
		// stands for this case in the editor.
		if(tag != null) Locale.setDefault(Locale.forLanguageTag(tag));
	}

	public static AbstractConfigurationEditor createConfigurationEditor(){
		return new AbstractConfigurationEditor(){
			public String getName(){
				return CommonsLanguage.getText("locale-selection.title");
			}
			protected Component createPane(){
				// The combo holds the raw tags, null included, so its value is the tag text
				// itself; the renderer below changes only what is shown.
				final JComboBox combo = new JComboBox(TAGS);
				combo.setRenderer(new DefaultListCellRenderer(){
					public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focus){
						// null shows the localized default text; a tag shows its language's name
						// in the current default locale, e.g. en gives English under an English
						// default.
						String text = value == null ? CommonsLanguage.getText("locale-selection.default")
							: Locale.forLanguageTag((String) value).getDisplayName();
						return super.getListCellRendererComponent(list, text, index, selected, focus);
					}
				});
				// ComboControl adapts the combo to the Control interface that connect takes,
				// together with a plain string format for the stored value.
				Home.getGlobalConfiguration().connect(new ComboControl(combo), LOCALE_KEY, FormatHandlers.stringFormatHandler(), null);

				JPanel pane = new JPanel(new BorderLayout(4, 4));
				pane.setBorder(Borders.empty6Pixels);
				pane.add(new JLabel(CommonsLanguage.getText("locale-selection.locale")), BorderLayout.NORTH);
				pane.add(combo, BorderLayout.CENTER);
				pane.add(new JLabel(CommonsLanguage.getText("locale-selection.restart-needed")), BorderLayout.SOUTH);
				JPanel top = new JPanel(new BorderLayout());
				top.add(pane, BorderLayout.NORTH);
				return top;
			}
		};
	}

	/**
	 * The value is the selected tag, editability maps to the enabled state, and the pane is the
	 * combo itself.
	 */
	private static final class ComboControl implements Control{

		private final JComboBox combo;
		private final EventListenerList listeners = new EventListenerList();

		ComboControl(JComboBox combo){
			this.combo = combo;
			// Action events, which the combo fires when its selection is set, become ChangeEvents
			// for every listener registered through addChangeListener.
			combo.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e){
					ChangeEvent event = new ChangeEvent(ComboControl.this);
					for(ChangeListener listener : listeners.getListeners(ChangeListener.class)) listener.stateChanged(event);
				}
			});
		}

		public Object getValue(){
			return combo.getSelectedItem();
		}

		public void setValue(Object value){
			combo.setSelectedItem(value);
		}

		public void addChangeListener(ChangeListener listener){
			listeners.add(ChangeListener.class, listener);
		}

		public void removeChangeListener(ChangeListener listener){
			listeners.remove(ChangeListener.class, listener);
		}

		/**
		 * Editability maps to enabled rather than to JComboBox's own editable flag, which would
		 * only turn text editing on or off.
		 */
		public boolean isEditable(){
			return combo.isEnabled();
		}

		public void setEditable(boolean editable){
			combo.setEnabled(editable);
		}

		public Component getPane(){
			return combo;
		}
	}
}
