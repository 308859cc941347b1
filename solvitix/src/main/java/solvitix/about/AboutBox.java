package solvitix.about;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import solvitix.Version;
import solvitix.util.Language;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonFrame;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.ResourceManager;

public class AboutBox extends CommonFrame
{
   /**
    * When triggered, the action calls the method named "close" on this frame; the spaces pad the
    * button label.
    */
   private final Action action_close = new GenericAction("    &OK    ", new MethodInvocation(this, "close"));


   public AboutBox()
   {
      super(Language.getText("app.about.title"));

      setupFrame();

      // Packing must follow setupFrame so the size fits the finished content, and centering must
      // follow packing so it uses that size.
      pack();
      GUIUtils.centerOnScreen(this);
   }


   private void setupFrame()
   {
      Box box = Box.createVerticalBox();
      JLabel component;

      box.add(Utils.createRigidVerticalStrut(20));
      String[] info = createProgramInfo();
      for (int i = 0; i < info.length; i ++)
      {
         component = new JLabel(info[i]);
         component.setForeground(Color.black);
         box.add(component);
      }

      box.add(Utils.createRigidVerticalStrut(8));

      box.add(
            GUIUtils.center(
                  new JLabel(ResourceManager.getIcon("torn32x32.gif"))
            )
      );
      box.add(Utils.createRigidVerticalStrut(8));

      String[] authorsInfo = createAuthorsInfo();
      for (int i = 0; i < authorsInfo.length; i ++)
      {
         component = new JLabel(authorsInfo[i]);
         component.setForeground(Color.black);
         box.add(component);
      }

      box.add(Utils.createRigidVerticalStrut(20));

      JPanel topPane = new JPanel();
      topPane.setLayout(new BoxLayout(topPane, BoxLayout.X_AXIS));
      topPane.setBorder(Borders.empty4Pixels);

      topPane.add(
            GUIUtils.center(
                  new JLabel(ResourceManager.getIcon("info/designer.gif"))
            )
      );

      topPane.add(box);

      /* buttons */
      JButton closeButton = GUIUtils.createButton(action_close);
      ButtonPane buttons = GUIUtils.createButtonBar(0, 4, false, null, new Object[] { closeButton });
      // Making this the default button lets Enter close the window as well.
      getRootPane().setDefaultButton(closeButton);

      ///////////////////////
      // information area //
      ///////////////////////
      String additionalInfo = createAdditionalInfo();

      // This panel is replaced below when there is extra info, so its border applies only when the
      // panel holds the buttons alone.
      JPanel bottomPane = GUIUtils.createVerticalPanel();
      bottomPane.setBorder(Borders.empty4Pixels);

      // The seven-row scrollable text area appears only when info.txt yields a non-empty string;
      // otherwise the buttons sit alone.
      if (additionalInfo.length() > 0)
      {
         bottomPane = GUIUtils.createVerticalPanel();
         JTextArea infoArea = new JTextArea();
         infoArea.setBorder(Borders.empty2Pixels);
         infoArea.setEditable(false);
         infoArea.setRows(7);
         infoArea.setText(additionalInfo);
         JScrollPane scroller = new JScrollPane(infoArea);
         // The very large maximum size lets the scroller grow inside the vertical panel instead of
         // staying at its preferred size.
         scroller.setMaximumSize(new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));

         bottomPane.add(Utils.createRigidVerticalStrut(8));
         bottomPane.add(scroller);
         bottomPane.add(Utils.createRigidVerticalStrut(8));
         bottomPane.add(buttons);
      }
      else
         bottomPane.add(buttons);

      Box versionPane = Box.createVerticalBox();

      String[] versionInfo = createVersionInfo();
      for (int i = 0; i < versionInfo.length; i ++)
      {
         component = new JLabel(versionInfo[i], JLabel.LEFT);
         component.setForeground(Color.black);
         versionPane.add(component);
      }

      JPanel mainPane = GUIUtils.createVerticalPanel();
      mainPane.setBorder(Borders.empty4Pixels);

      mainPane.add(topPane);
      mainPane.add(Utils.createRigidVerticalStrut(4));
      // A 30-pixel strut indents the version lines, and the glue keeps them pushed to the left.
      mainPane.add(
            GUIUtils.createBox(BoxLayout.X_AXIS, 0,
                  new Component[]
                  {
                  Box.createHorizontalStrut(30), versionPane, Box.createHorizontalGlue() }
            )
      );
      mainPane.add(Utils.createRigidVerticalStrut(8));
      // The glue absorbs extra height when the window is resized, which keeps the bottom pane at
      // the bottom.
      mainPane.add(Box.createVerticalGlue());
      mainPane.add(bottomPane);

      setContentPane(mainPane);
      Utils.closeOnEscapeStroke(this);
   }


   private static String createAdditionalInfo()
   {
      return Utils.getFileContentAsString(AboutBox.class.getResource("/solvitix/info.txt"));
   }


   private static String[] createProgramInfo()
   {
      ArrayList infoArray = new ArrayList(2);

      infoArray.add("PALIO solviTix");
      if (Version.getAppCopyright() != null)
         infoArray.add(Language.getText("app.about.copyright", Version.getAppCopyright()));

      return (String[]) infoArray.toArray(new String[infoArray.size()]);
   }


   private static String[] createAuthorsInfo()
   {
      return new String[]
      {
            Language.getText("app.about.author") + " : Alex Morgan"};
   }


   private static String[] createVersionInfo()
   {
      // For version 2.1 with build 57, the first line reads as the localized label followed by
      // "2.1 (57)". Without a version, the build number is dropped too, and the JVM line is always
      // added last.
      ArrayList infoArray = new ArrayList(3);
      String versionLine;

      if (Version.getAppVersion() != null)
      {
         versionLine = Language.getText("app.about.version") + ' ' + Version.getAppVersion();

         if (Version.getBuildNumber() != null)
            versionLine += " (" + Version.getBuildNumber() + ')';

         infoArray.add(versionLine);
      }

      if (Version.getAppReleaseDate() != null)
         infoArray.add(Version.getAppReleaseDate());

      infoArray.add("JVM  " + System.getProperty("java.version"));

      return (String[]) infoArray.toArray(new String[infoArray.size()]);
   }

} /* end of class AboutBox */
