/*
 * Manages one designer connection to a server. A login process builds a DesignerClient and
 * initializes it by fetching the authorized user; openSession then stores the client and connects
 * either the admin environment or the three designer and versioner environments, depending on
 * whether that user is an admin. Every remote call goes through getConnection and sends a query or
 * message to a named service. Background results from the executor and version-file services
 * arrive later through two notification consumers that only log them. closeSession tears
 * everything down, while refreshData reconnects the same environments on the existing client.
 */
package solvitix.project;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import solvitix.Globals;
import solvitix.main.MainFrame;
import solvitix.types.PalioAdminEnvironment;
import solvitix.types.VersionerEnvironment;
import solvitix.util.DesignerLogger;
import solvitix.util.Language;

import palio.application.log.Reports;
import palio.application.session.CommonsSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.LoginProcess;
import palio.application.session.SessionSource;
import palio.services.ServiceCenter;
import palio.services.modules.PalioFunctionEntry;
import palio.services.modules.PalioModuleEntry;
import palio.services.users.AdminUser;
import palio.services.users.DesignerUser;
import palio.services.users.PalioUser;

import torn.omea.framework.errors.OmeaErrors;
import torn.omea.framework.errors.OmeaException;
import torn.omea.net.Call;
import torn.omea.net.CallCases;
import torn.omea.net.CallParts;
import torn.omea.net.Client;
import torn.omea.net.DefaultClient;
import torn.omea.net.GenericClient;
import torn.omea.net.NotificationConsumer;
import torn.stdframe.LoginDialog;
import torn.util.ResourceManager;
import torn.util.process.ProcessMonitor;

public class Session extends CommonsSession {

  /**
   * The four environments are created once per session, each with its own SQL configuration name
   * and this session; openSession decides which of them actually get connected.
   */
  private final PalioEnvironment palioEnvironment =
      new PalioEnvironment("palio.designer.sql", this);
  private final PalioAdminEnvironment adminEnvironment = new PalioAdminEnvironment("palio.admin.sql",
      this);
  private final VersionerEnvironment versionerEnvironment = new VersionerEnvironment("palio.versioner.sql",
      this, false);
  /**
   * Same type as versionerEnvironment, but built with a different configuration name and a true
   * flag; the two are connected and disconnected together.
   */
  private final VersionerEnvironment versionerSourceEnvironment = new VersionerEnvironment(
      "palio.versioner.source.sql", this, true);

  public PalioEnvironment palio() {
    return palioEnvironment;
  }

  public PalioAdminEnvironment admin() {
    return adminEnvironment;
  }

  public VersionerEnvironment versioner() {
    return versionerEnvironment;
  }

  public VersionerEnvironment versionerSource() {
    return versionerSourceEnvironment;
  }

  /**
   * Fixed answer for this session type.
   */
  public boolean isJPalio() {
    return true;
  }

  private final NotificationConsumer executionResults = new NotificationConsumer() {

    public void subscriptionStarted() {
    }

    public void subscriptionStoped() {
    }

    public void consumeNotification(Object notification) {
      // The payload is an Object[] holding the execution id as a Long at index 0 and the report
      // text at index 1; the text is attached to an INFO log entry as a static report.
      Long executionId = (Long) ((Object[]) notification)[0];
      String reportText = (String) ((Object[]) notification)[1];
      DesignerLogger.getLogger("solvitix.services.executor").log(Level.INFO,
          Language.getText("objects.executor.successful-background", executionId.toString()),
          Reports.createStaticReport(reportText));
    }
  };

  private final NotificationConsumer versionerResults = new NotificationConsumer() {

    public void subscriptionStarted() {
    }

    public void subscriptionStoped() {
    }

    public void consumeNotification(Object notification) {
      // A Throwable payload means version-file creation failed and is logged as SEVERE; any other
      // payload counts as success and its content is not read.
      if (notification instanceof Throwable) {
        DesignerLogger.getLogger("solvitix.services.versioner").log(Level.SEVERE,
            Language.getText("versions.cannot-create-file"), (Throwable) notification);
      } else {
        DesignerLogger.getLogger("solvitix.services.versioner").log(Level.INFO,
            Language.getText("versions.file-created"));
      }
    }
  };

  /**
   * Null until openSession stores a client, and set back to null by closeSession; isConnected and
   * getConnection both depend on it.
   */
  private DesignerClient connection;
  /**
   * Filled by DesignerClient.initialize during login; it stays null before that, which the
   * user-type checks below treat as a non-admin without roles.
   */
  private PalioUser user;
  /**
   * Tracks the latest subscription failure and is cleared again when a subscription starts.
   */
  private Exception connectionError;

  /**
   * A client for the session source's host and port; its delegate keeps connectionError and the
   * session listeners in step with the subscription, and answers authorization by sending the
   * instance, login and password.
   */
  class DesignerClient extends DefaultClient {

    public DesignerClient(final String login, final String password) {
      super(source.getHost(), source.getPort(), 1, new GenericClient.Delegate() {

        // A fresh subscription clears any earlier error, so getConnectionError reports only a
        // failure that has not yet been recovered from.
        public void subscriptionStarted() {
          connectionError = null;
          fireConnectionEstablished();
        }

        public void subscriptionFailed(OmeaException error) {
          connectionError = error;
          fireConnectionLost(error);
        }

        public void authorization(Call call) throws OmeaException {
          call.say(new Object[] { source.getInstance(), login, password });
        }
      }, new TimeoutsManager());
    }

    /**
     * Must run before openSession, because openSession reads the user through isAdminUser to
     * choose which environments to connect.
     */
    private void initialize() throws OmeaException {
      user = CallCases.getAuthorizedUser(this).call();
    }
  }

  public Session(SessionSource source) {
    super(source);
  }

  /**
   * Synchronized read of the stored client; with no client, every remote call below fails at once
   * with a not-connected error.
   */
  private synchronized DesignerClient getConnection() throws OmeaException {
    if (connection == null) {
      throw OmeaErrors.contextNotConnected();
    }

    return connection;
  }

  public Set<String> getRoles() {
    // Admin users, and a session with no user yet, get an empty set.
    return user instanceof DesignerUser ? ((DesignerUser) user).getRoles() : Collections.EMPTY_SET;
  }

  public boolean isAdminUser() {
    return user instanceof AdminUser;
  }

  public String getUserName() {
    // Any user that is not a DesignerUser, admins included, gets the localized admin label instead
    // of a name.
    return user instanceof DesignerUser ? ((DesignerUser) user).getName() : Language
        .getText("sessions.admin-user");
  }

  private void openSession(DesignerClient connection) {
    // The client is stored first so the environments and listeners see it; fireSessionOpened runs
    // last, after all connections and readers are in place.
    this.connection = connection;
    if (isAdminUser()) {
      adminEnvironment.connect(connection);
    } else {
      palioEnvironment.connect(connection);
      versionerEnvironment.connect(connection);
      versionerSourceEnvironment.connect(connection);
    }
    // Notifications from these two services are routed to the logging consumers above, whichever
    // user type logged in.
    connection.setReaderForService("palio.executor", executionResults);
    connection.setReaderForService("palio.versioner.files", versionerResults);
    fireSessionOpened();
  }

  public void closeSession() {
    // All four environments are disconnected, whichever were connected; with no client, listeners
    // are still told the session closed.
    palioEnvironment.disconnect();
    adminEnvironment.disconnect();
    versionerEnvironment.disconnect();
    versionerSourceEnvironment.disconnect();

    if (connection != null) {
      connection.shutdown();
      // Clearing the field makes isConnected false and getConnection throw until the next login.
      connection = null;
    }
    fireSessionClosed();
  }

  @Override
  public boolean isConnected() {
    // A stored client is not enough; it must also still be operating.
    return connection != null && connection.isOperating();
  }

  public Exception getConnectionError() {
    return connectionError;
  }

  /**
   * Does nothing without a client; otherwise it disconnects and reconnects the same environments
   * openSession chose, each on the existing client.
   */
  public void refreshData() {
    if (connection == null) {
      return;
    }
    if (isAdminUser()) {
      adminEnvironment.disconnect();
      adminEnvironment.connect(connection);
    } else {
      palioEnvironment.disconnect();
      palioEnvironment.connect(connection);
      versionerEnvironment.disconnect();
      versionerEnvironment.connect(connection);
      versionerSourceEnvironment.disconnect();
      versionerSourceEnvironment.connect(connection);
    }
  }

  /**
   * Shared across all sessions, with at most one open login dialog per session; an entry is
   * removed when its dialog window closes.
   */
  private static final HashMap<CommonsSession, LoginDialog> existingLoginDialogs =
      new HashMap<CommonsSession, LoginDialog>();

  public void startLogon() {
    // A session that is already connected needs no login, and an open dialog for this session is
    // brought back instead of starting a second login.
    if (isConnected()) {
      return;
    }

    LoginDialog dialog = existingLoginDialogs.get(this);
    if (dialog != null) {
      dialog.show();
      return;
    }

    // Read before the process starts, because createSession replaces source with the typed
    // credentials.
    final String defaultLogin = source.getDefaultLogin();
    final String defaultPassword = source.getDefaultPassword();

    LoginProcess process = new LoginProcess(true, true, null) {

      private ProcessMonitor processMonitor;

      protected void showErrorMessage(Exception cause) {
        DesignerLogger.getLogger("solvitix.session").log(Level.SEVERE, "cannot-start-session",
            cause);
      }

      protected void initializeSession(Client client) throws OmeaException {
        ((DesignerClient) client).initialize();
      }

      protected void loginAttemptFinished() {
        // openSession runs only when the attempt produced a client.
        if (getSession() != null) {
          openSession((DesignerClient) getSession());
        }
      }

      protected Client createSession(String login, String password) {
        // The new source keeps host, port and instance but carries the typed login and password,
        // so later reads such as getDefaultLogin return what the user entered.
        source = new DefaultSessionSource(login, password, source.getHost(), source.getPort(),
            source.getInstance());
        return new DesignerClient(login, password);
      }

      @Override
      protected ProcessMonitor createLoginMonitor(Runnable runnable) {
        processMonitor = super.createLoginMonitor(runnable);
        // In multiple-sites mode the wait dialog is parented to the main frame.
        if ("multiple-sites".equals(Globals.getStringParameter("application.mode"))) {
          processMonitor.setWaitDialogParent(MainFrame.getInstance());
        }
        return processMonitor;
      }

      @Override
      protected LoginDialog createLoginDialog() {
        LoginDialog dialog = super.createLoginDialog();
        // The dialog is registered before it is shown, so a repeated startLogon finds it; the
        // listener removes it once the window closes.
        existingLoginDialogs.put(Session.this, dialog);
        dialog.addWindowListener(new WindowAdapter() {

          @Override
          public void windowClosed(WindowEvent e) {
            existingLoginDialogs.remove(Session.this);
          }
        });
        dialog.setLogin(defaultLogin);
        dialog.setPassword(defaultPassword);
        return dialog;
      }
    };

    process.setLoginDialogIcon(ResourceManager.getIcon("icon/designer16x16.gif").getImage());
    // The source name is appended to the default title, for example "Login" becomes "Login : Test"
    // for a source named Test.
    process.setLoginDialogTitle(process.getLoginDialogTitle() + " : " + source.getName());

    process.start();
  }

  public PalioModuleEntry[] getAllModules() throws OmeaException {
    // The same service answers both module calls: a null argument lists all modules, while a
    // module name lists that module's functions.
    return CallCases.<PalioModuleEntry[]> query(getConnection(), "palio.modules", null).call();
  }

  public PalioFunctionEntry[] getFunctions(String moduleName) throws OmeaException {
    return CallCases.<PalioFunctionEntry[]> query(getConnection(), "palio.modules",
        moduleName).call();
  }

  public String[] getAllObjectsCompilationLog() throws OmeaException {
    // The server may return a Throwable as a value instead of failing the call; it is wrapped in
    // an OmeaException, and the same pattern is repeated below.
    Object result = CallCases.query(getConnection(), "palio.compiler", null).call();
    if (result instanceof Throwable) {
      throw new OmeaException((Throwable) result);
    }
    return (String[]) result;
  }

  public String[] getCompilationLog(String objectName) throws OmeaException {
    Object result = CallCases.query(getConnection(), "palio.compiler", objectName).call();
    if (result instanceof Throwable) {
      throw new OmeaException((Throwable) result);
    }
    return (String[]) result;
  }

  public String getExecutionResult(Long executionId) throws OmeaException {
    Object result = CallCases.query(getConnection(), "palio.executor", executionId).call();
    if (result instanceof Throwable) {
      throw new OmeaException((Throwable) result);
    }
    return (String) result;
  }

  public void startExecution(Long executionId) throws OmeaException {
    // The start is logged before the message is sent; the message returns nothing, and the outcome
    // arrives later through executionResults or can be fetched with getExecutionResult.
    DesignerLogger.getLogger("solvitix.services.executor").log(Level.INFO,
        Language.getText("objects.executor.background-execution-started", executionId.toString()));
    CallCases.message(getConnection(), "palio.executor", new Object[] { executionId }).call();
  }

  public void startVersionFileCreation(Long versionId, Long functionId, String description)
      throws OmeaException {
    // The payload is an operation name followed by its arguments, and the result arrives later
    // through versionerResults.
    CallCases.message(getConnection(), "palio.versioner.files", new Object[] {
      "palio.versioner.files.create", versionId, functionId }).call();
  }

  public void dropVersionFile(Long fileId) throws OmeaException {
    CallCases.message(getConnection(), "palio.versioner.files", new Object[] {
      "palio.versioner.files.drop", fileId }).call();
  }

  public void executeVersionFile(Long fileId, String[] parameters) throws OmeaException {
    CallCases.message(getConnection(), "palio.versioner.files", new Object[] {
        "palio.versioner.files.execute", fileId, parameters }).call();
  }

  public void executeSourceVersionFile(Long fileId, String[] parameters) throws OmeaException {
    // Same service and payload shape as executeVersionFile; only the operation name differs.
    CallCases.message(getConnection(), "palio.versioner.files", new Object[] {
        "palio.versioner.files.source-execute", fileId, parameters }).call();
  }

  public Long createDesignerUser(String login, String password, String name, String surname,
      String description) throws OmeaException {
    // The answer is returned as a Long unless the server sends back a Throwable.
    Object result = CallCases.query(getConnection(), "palio.admin.users",
        new Object[] { "palio.admin.users.create", login, password, name, surname,
            description }).call();
    if (result instanceof Throwable) {
      throw new OmeaException((Throwable) result);
    }
    return (Long) result;
  }

  public void changeUserPassword(String login, String oldPassword, String newPassword)
      throws OmeaException {
    // The user is passed as a DesignerUser built from the login and this session's instance, with
    // its other two fields left null.
    Object result = CallCases.query(getConnection(), "palio.commons", new Object[] {
        ServiceCenter.COMMONS_PASSWD, new DesignerUser(login, source.getInstance(), null, null),
        oldPassword, newPassword }).call();
    if (result instanceof Throwable) {
      throw new OmeaException((Throwable) result);
    } else {
      // Checked only when assertions are enabled; otherwise any result that is not a Throwable is
      // accepted.
      assert CallParts.CONFIRMATION.equals(result);
    }
  }
}
