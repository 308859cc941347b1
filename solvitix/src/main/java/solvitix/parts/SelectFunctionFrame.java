/*
 * Shows a tree of modules and their functions next to a declaration pane and a documentation pane,
 * and hands the chosen function to the selection delegate when the insert action or a double click
 * fires on a function node. Each tree selection updates currentModule and currentFunction, shows
 * the declaration HTML and refreshes the documentation. The documentation is the module's Javadoc
 * page, downloaded once per module on a background thread from a base URL held in preferences and
 * kept in pageCache. The part shown is cut out of that page by searching for fixed HTML markers.
 */
package solvitix.parts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import solvitix.functions.FunctionInfo;
import solvitix.functions.FunctionManager;
import solvitix.functions.ModuleInfo;
import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonTree;
import palio.application.gui.SelectionFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.DottedBar;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.TreeSorter;
import torn.omea.utils.BackgroundProcess;
import torn.prefs.Preferences;
import torn.util.GenericTreeSelectionListener;
import torn.util.Property;
import torn.util.ResourceManager;

public class SelectFunctionFrame extends SelectionFrame implements SwingConstants {
	/**
	 * The buttons call selectFunction and close by method name, so renaming those methods breaks
	 * the buttons without a compile error.
	 */
	private Action action_selectFunction = new GenericAction(CommonsLanguage.getText("generics.insert"), new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/ok.gif")),	new MethodInvocation(this, "selectFunction"));
	private Action action_cancel = new GenericAction	(CommonsLanguage.getText("generics.cancel"), new Property(Action.SMALL_ICON, ResourceManager.getIcon("basic/cancel.gif")), new MethodInvocation(this, "close"));

	private final JTree functionTree;
	private final JEditorPane declaration = new JEditorPane("text/html", "");
	private final JEditorPane documentation = new JEditorPane("text/html", "");
	/**
	 * Background shared by the declaration and documentation panes.
	 */
	private final static Color textPaneBackground = new Color(0xFF, 0xFF, 0xCC);

	/**
	 * Per-module page text: a module maps to the LOADING marker while its download runs and to the
	 * page text once loaded, and it is absent before loading or after a failure.
	 */
	private final HashMap<ModuleInfo, String> pageCache = new HashMap<ModuleInfo, String>();
	/**
	 * The marker is recognised by reference in refreshDocumentation, so only this instance counts
	 * as loading.
	 */
	private static final String LOADING = "LOADING";
	
	private ModuleInfo currentModule = null;
	private FunctionInfo currentFunction = null;
	
	public SelectFunctionFrame(final Session context) {
		super(Language.getText("functions.title"));
		
		// The manager's function tree model is shown through a TreeSorter wrapper.
		functionTree = new CommonTree(new TreeSorter(FunctionManager.getFunctionManager(context).getFunctionTreeModel()));
		setupFrame();
	}
	private void setupFrame() {
		declaration.setBackground(textPaneBackground);
		documentation.setBackground(textPaneBackground);

		// Each change in tree selection calls selectionChanged by name.
		functionTree.getSelectionModel().addTreeSelectionListener(new GenericTreeSelectionListener(this, "selectionChanged"));

		functionTree.setShowsRootHandles(true);
		functionTree.setRootVisible(false);
		functionTree.setBorder(Borders.empty2Pixels);
		// Keeps the default label and colors but swaps the icon by node type; nodes of any other
		// type keep the default icon.
		functionTree.setCellRenderer(new DefaultTreeCellRenderer() {
			private final Icon functionIcon = ResourceManager.getIcon("bullets/function.gif");
			private final Icon moduleIcon = ResourceManager.getIcon("bullets/module.gif");
			
			public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
				super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
				
				if (value instanceof ModuleInfo) {
					setIcon(moduleIcon);
				} else if (value instanceof FunctionInfo) {
					setIcon(functionIcon);
				}
				
				return this;
			}
		});

		// Left side: the title label over the scrolling tree; right side: the description panes;
		// 0.4f is passed to the split helper as its proportion.
		final JSplitPane mainPane = Utils.createHorizontalSplit(
			GUIUtils.createBox(BoxLayout.Y_AXIS, 0, new Component[] {
				GUIUtils.centerHorizontally(new JLabel(Language.getText("functions.title"))),
				Box.createVerticalStrut(2),
				new JScrollPane(functionTree)
			}),
			createDescriptionPane(),
			0.4f
		);
		final ButtonPane buttons = GUIUtils.createButtonBar(true, new Object[] { action_selectFunction, action_cancel });

		buttons.setAllButtonsHaveEqualSize(true);
		buttons.setBorder(Borders.empty6Pixels);
		setContentPane(Utils.centerSouthPane(mainPane, buttons));
		pack();
		GUIUtils.centerOnScreen(this);

		// ON DOUBLE CLICK DO THIS BY DEFAULT
		
		Utils.onDoubleClick(functionTree, action_selectFunction);
	}
	/**
	 * Builds a section title flanked by dotted bars; the maximum height is pinned to the preferred
	 * height so a layout that honours maximum size cannot stretch the header vertically.
	 */
	private Component createHeader(final String text) {
		final JLabel label = new JLabel(text);
		final DottedBar leftBar = new DottedBar(1, new Insets(2, 2, 2, 6));
		final DottedBar rightBar = new DottedBar(1, new Insets(2, 6, 2, 2));

		label.setForeground(Color.black);

		final JPanel panel = GUIUtils.createHorizontalPanel();

		panel.add(leftBar);
		panel.add(label);
		panel.add(rightBar);
		panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, panel.getPreferredSize().height));
		return panel;
	}
	private Component createDescriptionPane() {
		declaration.setEditable(false);
		declaration.setBorder(Borders.empty2Pixels);
		documentation.setEditable(false);
		documentation.setBorder(Borders.empty2Pixels);

		final JScrollPane declScroll = new JScrollPane(declaration);
		final JScrollPane docScroll = new JScrollPane(documentation);

		// The preferred heights give the documentation pane four times the room of the declaration
		// pane (400 against 100), and the unbounded maximums let both grow.
		declScroll.setPreferredSize(new Dimension(300, 100));
		declScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		docScroll.setPreferredSize(new Dimension(300, 400));
		docScroll.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));

		final JPanel panel = GUIUtils.createVerticalPanel();

		panel.add(createHeader(Language.getText("functions.declaration")));
		panel.add(Utils.createRigidVerticalStrut(2));
		panel.add(declScroll);
		panel.add(Utils.createRigidVerticalStrut(4));
		panel.add(createHeader(Language.getText("functions.documentation")));
		panel.add(Utils.createRigidVerticalStrut(2));
		panel.add(docScroll);
		panel.setBorder(Borders.empty4Pixels);
		return panel;
	}
	public void selectFunction() {
		final TreePath path = functionTree.getSelectionPath();
		
		// An empty selection and module nodes are ignored, so only functions reach the delegate.
		if (path != null && path.getLastPathComponent() instanceof FunctionInfo) {
			select(path.getLastPathComponent());
		}
	}
	public void setSelectedFunction(final FunctionInfo selectedFunction) {
		// Builds the root, module, function path directly, which relies on the module being a
		// child of the root and the function a child of its module; setting the selection fires
		// selectionChanged, which fills the panes.
		final TreePath path = new TreePath(new Object[] { functionTree.getModel().getRoot(), selectedFunction.getModule(), selectedFunction });
		
		functionTree.setSelectionPath(path);
	}
	/**
	 * A fixed size is returned whatever the content, and pack in setupFrame sizes the frame from
	 * it.
	 */
	public java.awt.Dimension getPreferredSize() {
		return new Dimension(800, 600);
	}
	public void selectionChanged() {
		final TreePath path = functionTree.getSelectionPath();
		
		if (path != null) {
			if (path.getLastPathComponent() instanceof FunctionInfo) {
				currentFunction = (FunctionInfo)path.getLastPathComponent();
				// currentModule is set in both branches so refreshDocumentation can look up the
				// selected module's page; a null currentFunction means the module's own class
				// description is shown.
				currentModule = currentFunction.getModule();
				declaration.setText(currentFunction.getDeclarationAsHTML());
				declaration.setCaretPosition(0);
				refreshDocumentation();
			} else {
				// Any node that is not a function is cast to ModuleInfo.
				currentModule = (ModuleInfo)path.getLastPathComponent();
				currentFunction = null;
				declaration.setText(currentModule.getDeclarationAsHTML());
				declaration.setCaretPosition(0);
				refreshDocumentation();
			}
			
			functionTree.scrollPathToVisible(path);
		}
	}
	/**
	 * Three cases: with no cache entry a download starts and a loading notice is shown; with
	 * LOADING only the notice is shown again, since that module's download is already running;
	 * with page text, showDocumentation extracts the part to show, and a parse-failure notice
	 * appears when it returns false.
	 */
	private void refreshDocumentation() {
		final String cachedText = pageCache.get(currentModule);
		
		if (cachedText == null || cachedText == LOADING) {	// reference comparison against the LOADING marker
			// Example: module class a.b.C becomes a/b/C, and the URL is the base followed by
			// a/b/C.html; the base is appended as it is, so it must end with its own separator.
			final String className = currentModule.getClassName().replace('.', '/');
			final StringBuffer urlBuffer = new StringBuffer(128);
			
			urlBuffer.append(Preferences.getGlobalInstance().node("/javadoc").getString("javadoc-base"));
			urlBuffer.append(className);
			urlBuffer.append(".html");
			
			final String url = urlBuffer.toString();

			documentation.setText("<center>" + Language.getText("functions.loading-javadoc") + ": <strong>" + url + "</strong> ...</center>");
			
			if (cachedText == null) {
				// The module is captured now because currentModule can change while the download
				// runs.
				final ModuleInfo module = currentModule;
				final BackgroundProcess process = new BackgroundProcess("Documentation downloader") {
					public void performProcess() throws CanceledException {
						try {
							final StringBuffer text = new StringBuffer(16 * 1024);
						    // The page is always decoded as ISO-8859-2.
						    final BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openConnection().getInputStream(), "ISO-8859-2"));
						    
						    try {
								final char[] buffer = new char[1024];
								
								// read returns -1 at end of stream; a read of zero characters just
								// loops again.
								for (;;) {
									final int charsRead = reader.read(buffer, 0, buffer.length);
									
									if (charsRead ==  -1) {
										break;
									} else if (charsRead > 0) {
										text.append(buffer, 0, charsRead);
									}
								}
							} finally {
								reader.close();
							}

							// The cache update and redisplay run on the GUI thread;
							// refreshDocumentation then works on whatever module is selected at
							// that moment, so a page for a module no longer selected is cached but
							// not shown.
							executeGUI_anyway(new Runnable() {
								public void run() {
								    pageCache.put(module, text.toString());
									refreshDocumentation();
								}
							});
						} catch (final IOException exception) {
							Messages.showErrorMessage(Language.getText("functions.cannot-load-javadoc"), exception);

							// On failure the entry is removed so that selecting the module again
							// retries the download, and the error text replaces the pane only if
							// that module is still selected.
							executeGUI_anyway(new Runnable() {
								public void run() {
									pageCache.remove(module);
									
									if (module == currentModule) {
										documentation.setText("<center><strong>" + Language.getText("functions.cannot-load-javadoc") + "</strong></center>");
									}
								}
							});
						}
						
					}
				};
				// The module is marked LOADING before the thread starts, so selecting it again in
				// the meantime does not start a second download.
				pageCache.put(module, LOADING);
				process.start();
			}
		} else if (!showDocumentation(cachedText, currentFunction)) {
			documentation.setText("<center><strong>" + Language.getText("functions.cannot-parse-javadoc") + "</strong></center>");
		}
	}
	private boolean showDocumentation(final String text, final FunctionInfo function) {
		// Module view: the text between the first <P> after the class-data start marker and the
		// constructor summary marker; if any marker is missing, false is returned.
		if (function == null) {
			final String startHeader = "<!-- ======== START OF CLASS DATA ======== -->";
			final int startIndex0 = text.indexOf(startHeader);
			
			if (startIndex0 == -1) {
				return false;
			} else {
				final int startIndex = startIndex0 + startHeader.length();
				final String searchFor = "<P>";
				final int bodyStart0 = text.indexOf(searchFor, startIndex);
				
				if (bodyStart0 == -1) {
					return false;
				} else {
					final int bodyStart = bodyStart0 + searchFor.length();
					final int bodyEnd = text.indexOf("<!-- ======== CONSTRUCTOR SUMMARY ======== -->", bodyStart);
					
					if (bodyEnd == -1) {
						return false;
					} else {
						documentation.setText("<html><body>" + text.substring(bodyStart, bodyEnd) + "</body></html>");
						return true;
					}
				}
			}
		} else {
			// Function view: the anchor is built from the name and parameter types, so a function
			// f taking (String, int[]) gives <A NAME="f(java.lang.String,
			// java.lang.Object[])"><!-- --></A>, because every array parameter is written as
			// java.lang.Object[]. The text shown runs from the next <PRE> up to the following
			// <HR>.
			final StringBuffer searchBuffer = new StringBuffer(128);
			
			searchBuffer.append("<A NAME=\"");
			searchBuffer.append(function.getName());
			searchBuffer.append('(');
			
			boolean needsSeparator = false;
			
			for (final Class parameter : function.getArgumentTypes()) {
				if (needsSeparator) {
					searchBuffer.append(", ");
				} else {
					needsSeparator = true;
				}
				searchBuffer.append(parameter.isArray() ? "java.lang.Object[]" : parameter.getName());
			}
			searchBuffer.append(")\"><!-- --></A>");
			
			final int startIndex = text.indexOf(searchBuffer.toString());
			
			if (startIndex == -1) {
				return false;
			} else {
				// The search starts after the anchor, so the first <PRE> found belongs to this
				// function's entry.
				final int bodyStart = text.indexOf("<PRE>", startIndex + searchBuffer.length());
				
				if (bodyStart == -1) {
					return false;
				} else {
					final int bodyEnd = text.indexOf("<HR>", bodyStart);
					
					if (bodyEnd == -1) {
						return false;
					} else {
						documentation.setText("<html><body>" + text.substring(bodyStart, bodyEnd) + "</body></html>");
						return true;
					}
				}
			}
		}
	}
}
