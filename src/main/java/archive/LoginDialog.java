/*
 * Builds a modal Swing login dialog with Login, Trust, Proxy and Logging tabs and turns its fields
 * into a connection description (createConnectionConfig), proxy settings and a login request.
 * loadConfiguration fills the fields from the "login" element of the shared configuration, and
 * saveConfiguration writes them back, moving the current server to the front and writing at most
 * 20 servers. Rows in the credentials and login panels are added and removed at run time, and
 * visibleRowCount tracks the credentials row count passed to AppSupport.layout. Login methods and
 * identity providers are fetched on separate threads started by refreshState and loadProviders.
 * setLoginMethods and setProviders rebuild the matching rows from lists. closeWithResult checks
 * the required fields before it stores dialogResult and disposes the dialog.
 */
package archive;

import arc.exception.FailureInfo;
import arc.identity.LoginIdentity;
import arc.mf.client.SecurityRepositories;
import arc.mf.client.TransportType;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.Key;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * Most helpers are static methods that take the dialog as an argument, so code outside the class
 * can reach private steps such as closeWithResult and updateLoginMethodFields.
 */
public final class LoginDialog extends JDialog
{
	/**
	 * The re-layout code calls pack on this static reference rather than on the dialog it changes.
	 * setInstance must therefore be called before any rows are added or removed, or those paths
	 * throw a NullPointerException.
	 */
	static LoginDialog instance = null;
	/**
	 * The constructor always sets this to 1. With mode 1 the domain row is built into the
	 * credentials panel, and focusEmptyField may send focus to the domain field.
	 */
	private int authMode;
	/**
	 * Set only in closeWithResult. Closing the window stores 2. Only a result of 1 goes through
	 * field validation before it is stored.
	 */
	int dialogResult;
	JButton loginButton;
	JPanel loginPanel;
	JComboBox serverBox;
	JComboBox transportBox;
	JFormattedTextField portField;
	JComboBox certificateBox;
	JLabel certificateLabel = new JLabel("Certificate");
	private JLabel domainLabel = new JLabel("Domain");
	JLabel providerLabel = new JLabel("Provider");
	private JLabel loginMethodLabel = new JLabel("Login Method");
	JLabel userLabel = new JLabel("User");
	JLabel passwordLabel = new JLabel("Password");
	JTextField domainField;
	private DomainProviderLoader providerLoader;
	LoginTask loginMethodLoader;
	JComboBox loginMethodBox;
	JComboBox providerBox;
	JTextField userField;
	JPasswordField passwordField;
	JPanel credentialsPanel;
	/**
	 * Number of label/field pairs currently in credentialsPanel, passed as the row count to
	 * AppSupport.layout. Every add or remove of a pair must adjust it by one, or the grid no
	 * longer matches the components.
	 */
	int visibleRowCount;
	JCheckBox compressCheck;
	JCheckBox proxyCheck;
	JCheckBox allowUntrustedCheck;
	private JLabel allowUntrustedLabel;
	JCheckBox useCertificatesCheck;
	private JLabel useCertificatesLabel;
	private JRadioButton atermTrustRadio;
	private JRadioButton javaTrustRadio;
	private JLabel trustStoreLabel;
	private ButtonGroup trustGroup;
	JComboBox certSourceBox;
	JLabel certSourceLabel = new JLabel("From");
	private JTextField proxyServerField;
	JFormattedTextField proxyPortField;
	JTextField proxyUserField;
	JPasswordField proxyPasswordField;
	private JCheckBox rememberPasswordCheck;
	JTextField directoryField;
	JCheckBox loggingEnabledCheck;
	JLabel errorLabel;
	private JLabel capsLockLabel;
	private JLabel securityWarningLabel;
	/**
	 * ServerOption entries kept in the same order as the names in serverBox. saveConfiguration
	 * rebuilds the combo box from this list.
	 */
	List servers;
	/**
	 * The owner gets a wait cursor in the constructor, and setVisible restores previousCursor on
	 * it.
	 */
	private JFrame owner;
	private Cursor previousCursor;

	/**
	 * Builds every tab, then registers the window listeners, packs the dialog and switches the
	 * owner to a wait cursor. The owner must not be null, because its cursor is read without a
	 * check.
	 */
	public LoginDialog (int mode, JFrame owner, String title, Icon icon, String message)
	{
		// Modal, so setVisible(true) does not return until the dialog is hidden or disposed.
		super(owner, true);
		this.setTitle(title);
		this.setResizable(false);
		this.authMode = 1;

		// Any Throwable raised while building the components is printed and logged instead of
		// being thrown, and construction then continues.
		try {
			Container contentPane = this.getContentPane();
			String headerText = message;
			// The icon argument is not used; the header is always shown without an icon.
			Icon headerIcon = null;
			JPanel mainPanel = new JPanel(new BorderLayout());
			JPanel framePanel = new JPanel(new BorderLayout());
			framePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			JPanel contentPanel = new JPanel(new SpringLayout());
			JPanel headerPanel = new JPanel(new BorderLayout());
			headerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			if(headerIcon != null) {
				JPanel iconPanel = new JPanel(new BorderLayout());
				iconPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
				iconPanel.add(new JLabel(headerIcon), "North");
				headerPanel.add(iconPanel, "West");
			}

			headerPanel.add(new JLabel(headerText), "Center");
			contentPanel.add(headerPanel);
			JTabbedPane tabs = new JTabbedPane();
			JPanel loginTab = new JPanel(new SpringLayout());
			this.loginPanel = new JPanel(new SpringLayout());
			this.loginPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			this.loginPanel.add(new JLabel("Server"));
			// Editable, so the user can type a host that is not in the saved list. getServer then
			// returns the typed text.
			this.serverBox = new JComboBox();
			this.serverBox.setPreferredSize(new Dimension(100, 20));
			this.serverBox.setEditable(true);
			this.serverBox.setToolTipText("The host name or IP address of the Mediaflux server");
			this.serverBox.addItemListener(new IdentitySelectionListener(this));
			this.loginPanel.add(this.serverBox);
			JPanel transportPanel = new JPanel(new SpringLayout());
			this.loginPanel.add(new JLabel("Transport"));
			// These three strings are the only values createConnectionConfig maps to a
			// TransportType, and updateSecurityWarnings compares against "HTTPS".
			this.transportBox = new JComboBox(new String[] {"HTTP", "HTTPS", "TCP/IP"});
			this.transportBox.setToolTipText("Controls the network transport to use.");
			this.transportBox.addItemListener(new ProtocolListener(this));
			transportPanel.add(this.transportBox);
			transportPanel.add(new JLabel("Port"));
			// Integer-only with at most 6 digits and no grouping, so a port such as 8080 is shown
			// as "8080" and not as "8,080". getPort parses the raw text with Integer.parseInt.
			NumberFormat portFormat = NumberFormat.getIntegerInstance();
			portFormat.setMaximumIntegerDigits(6);
			portFormat.setParseIntegerOnly(true);
			portFormat.setGroupingUsed(false);
			this.portField = new JFormattedTextField(portFormat);
			this.portField.setColumns(4);
			this.portField.setToolTipText("Server port number");
			this.portField.setText("80");
			this.portField.addFocusListener(new PortFocusListener(this));
			transportPanel.add(this.portField);
			// The transport combo box, the Port label and the port field are laid out as one row
			// of three cells.
			AppSupport.layout(transportPanel, 1, 3, 0, 0, 8, 0);
			this.loginPanel.add(transportPanel);
			this.loginPanel.add(new JLabel("Compress"));
			this.compressCheck = new JCheckBox();
			this.compressCheck.setMargin(new Insets(0, -2, 0, 0));
			this.compressCheck.setHorizontalAlignment(SwingConstants.LEFT);
			this.compressCheck.setIconTextGap(16);
			this.compressCheck.setToolTipText("Use for low-bandwith connections - compresses XML data.");
			// The compress check, the Proxy label and check, and the Allow Untrusted label and
			// check share one row of five cells.
			JPanel optionsPanel = new JPanel(new SpringLayout());
			optionsPanel.add(this.compressCheck);
			optionsPanel.add(new JLabel("Proxy"));
			this.proxyCheck = new JCheckBox();
			this.proxyCheck.setMargin(new Insets(0, -2, 0, 0));
			this.proxyCheck.setHorizontalAlignment(SwingConstants.LEFT);
			this.proxyCheck.setIconTextGap(16);
			this.proxyCheck.setToolTipText("Use a proxy server for HTTP connections?");
			optionsPanel.add(this.proxyCheck);
			this.allowUntrustedLabel = new JLabel("Allow Untrusted");
			optionsPanel.add(this.allowUntrustedLabel);
			this.allowUntrustedCheck = new JCheckBox();
			this.allowUntrustedCheck.setMargin(new Insets(2, 0, 2, 0));
			this.allowUntrustedCheck.setHorizontalAlignment(SwingConstants.LEFT);
			this.allowUntrustedCheck.setIconTextGap(16);
			this.allowUntrustedCheck.setToolTipText("Allow connection to a server that is not trusted?");
			optionsPanel.add(this.allowUntrustedCheck);
			this.allowUntrustedCheck.addItemListener(new AuthChangeListener(this));
			AppSupport.layout(optionsPanel, 1, 5, 0, 0, 8, 0);
			this.loginPanel.add(optionsPanel);
			this.useCertificatesLabel = new JLabel("Use Certificates");
			this.useCertificatesCheck = new JCheckBox();
			this.useCertificatesCheck.setMargin(new Insets(0, 0, 2, 0));
			this.useCertificatesCheck.setHorizontalAlignment(SwingConstants.LEFT);
			this.useCertificatesCheck.setIconTextGap(16);
			this.useCertificatesCheck.setToolTipText("<html>If checked, it enables use of certificates for establishing<br/>mutual trust with a server or for certificate authentication.<br/>Only enabled for HTTPS connections.</html>");
			this.useCertificatesCheck.addItemListener(new LoggingToggleListener(this));
			this.loginPanel.add(this.useCertificatesLabel);
			this.loginPanel.add(this.useCertificatesCheck);
			// Four label/field rows: Server, Transport, Compress and Use Certificates.
			// showCertificateFields later appends the From and Certificate rows and re-lays the
			// panel with 6 rows.
			AppSupport.layout(this.loginPanel, 4, 2, 0, 0, 8, 2);
			// The source names "Aterm", "Keychain" and "All" are the values updateCertificates
			// tests. This combo box and certificateBox are only shown once showCertificateFields
			// adds them to loginPanel.
			this.certSourceBox = new JComboBox();
			this.certSourceBox.setPreferredSize(new Dimension(100, 20));
			this.certSourceBox.setEditable(false);
			this.certSourceBox.setToolTipText("Select the source for certificates.");
			this.certSourceBox.addItem("Aterm");
			this.certSourceBox.addItem("Keychain");
			this.certSourceBox.addItem("All");
			this.certSourceBox.addItemListener(new SelectionListener(this));
			this.certificateBox = new JComboBox();
			this.certificateBox.setPreferredSize(new Dimension(100, 20));
			this.certificateBox.setEditable(false);
			this.certificateBox.setToolTipText("Select a certificate to authenticate with the HTTPs server");
			this.certificateBox.addItemListener(new ProfileSelectionListener(this));
			loginTab.add(this.loginPanel);
			this.credentialsPanel = new JPanel(new SpringLayout());
			this.credentialsPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			// Starts at 2 for the user and password rows. The domain row added just below raises
			// it to 3.
			this.visibleRowCount = 2;
			this.loginMethodBox = new JComboBox();
			this.loginMethodBox.setEditable(false);
			this.loginMethodBox.setEnabled(true);
			this.loginMethodBox.setToolTipText("Please select method of authentication");
			this.loginMethodBox.setRenderer(new IdentityRenderer(this, (byte) 0));
			this.loginMethodBox.addItemListener(new IdentityTypeListener(this));
			this.domainField = new JTextField(8);
			this.domainField.setToolTipText("The login domain");
			if(this.authMode == 1) {
				this.credentialsPanel.add(this.domainLabel);
				this.domainField.addFocusListener(new IdentityFocusListener(this));
				this.credentialsPanel.add(this.domainField);
				++this.visibleRowCount;
			}

			// Created but not added here. setProviders inserts the provider row only when a
			// non-empty provider list arrives.
			this.providerBox = new JComboBox();
			this.providerBox.setEditable(false);
			this.providerBox.setEnabled(true);
			this.providerBox.setToolTipText("Identity providers list for the selected domain");
			this.providerBox.setRenderer(new DomainCellRenderer(this));
			this.credentialsPanel.add(this.userLabel);
			this.userField = new JTextField(8);
			this.userField.setToolTipText("Your user identifier");
			this.userField.addFocusListener(new SelectOnFocusListener(this));
			this.credentialsPanel.add(this.userField);
			this.credentialsPanel.add(this.passwordLabel);
			this.passwordField = new JPasswordField(8);
			this.credentialsPanel.add(this.passwordField);
			this.passwordField.addFocusListener(new PasswordFocusListener(this));
			// Rows in order: domain, user, password.
			AppSupport.layout(this.credentialsPanel, this.visibleRowCount, 2, 0, 0, 8, 4);
			loginTab.add(this.credentialsPanel);
			AppSupport.layout(loginTab, 2, 1, 0, 0, 0, 2);
			tabs.addTab("Login", loginTab);
			JPanel trustPanel = new JPanel(new SpringLayout());
			this.trustStoreLabel = new JLabel("Trust Store:");
			// The Aterm store is selected by default. The action commands "ATERM" and "JAVA" are
			// what getTrustStore returns and what selectTrustStore matches, ignoring case, against
			// a saved trustStore value.
			this.atermTrustRadio = new JRadioButton("Use Aterm trust store", true);
			this.javaTrustRadio = new JRadioButton("Use System (Java) trust store");
			this.atermTrustRadio.setMargin(new Insets(0, 4, 2, 0));
			this.atermTrustRadio.setActionCommand("ATERM");
			this.atermTrustRadio.setHorizontalAlignment(SwingConstants.LEFT);
			this.atermTrustRadio.addItemListener(new RepositoryChoiceListener(this));
			this.javaTrustRadio.setMargin(new Insets(0, 4, 2, 0));
			this.javaTrustRadio.setActionCommand("JAVA");
			this.javaTrustRadio.setHorizontalAlignment(SwingConstants.LEFT);
			this.javaTrustRadio.addItemListener(new AlternateRepositoryListener(this));
			this.trustGroup = new ButtonGroup();
			this.trustGroup.add(this.atermTrustRadio);
			this.trustGroup.add(this.javaTrustRadio);
			trustPanel.add(this.trustStoreLabel);
			trustPanel.add(this.atermTrustRadio);
			trustPanel.add(this.javaTrustRadio);
			AppSupport.layout(trustPanel, 3, 1, 0, 0, 8, 2);
			JPanel trustTab = new JPanel(new BorderLayout());
			trustTab.add(trustPanel, "North");
			tabs.addTab("Trust", trustTab);
			JPanel proxyPanel = new JPanel(new SpringLayout());
			JPanel proxyServerPanel = new JPanel(new SpringLayout());
			proxyServerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			proxyServerPanel.add(new JLabel("Proxy Server"));
			this.proxyServerField = new JTextField();
			this.proxyServerField.setEditable(true);
			this.proxyServerField.setToolTipText("The proxy server host name or IP address");
			proxyServerPanel.add(this.proxyServerField);
			proxyServerPanel.add(new JLabel("Proxy Server Port"));
			NumberFormat proxyPortFormat = NumberFormat.getIntegerInstance();
			proxyPortFormat.setMaximumIntegerDigits(6);
			proxyPortFormat.setParseIntegerOnly(true);
			proxyPortFormat.setGroupingUsed(false);
			// Same integer-only format as the server port field. It starts empty, which
			// getProxyPort reports as -1.
			this.proxyPortField = new JFormattedTextField(proxyPortFormat);
			this.proxyPortField.setToolTipText("Server port number");
			this.proxyPortField.setColumns(4);
			this.proxyPortField.setText("");
			this.proxyPortField.addFocusListener(new ProxyPortFocusListener(this));
			proxyServerPanel.add(this.proxyPortField);
			AppSupport.layout(proxyServerPanel, 2, 2, 0, 0, 8, 4);
			proxyPanel.add(proxyServerPanel);
			JPanel proxyUserPanel = new JPanel(new SpringLayout());
			proxyUserPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			proxyUserPanel.add(new JLabel("Proxy User"));
			this.proxyUserField = new JTextField(8);
			this.proxyUserField.setToolTipText("User identifier required if authenticated by a proxy server.");
			this.proxyUserField.addFocusListener(new ProxyUserFocusListener(this));
			proxyUserPanel.add(this.proxyUserField);
			proxyUserPanel.add(new JLabel("Proxy password"));
			this.proxyPasswordField = new JPasswordField(8);
			proxyUserPanel.add(this.proxyPasswordField);
			this.proxyPasswordField.addFocusListener(new ProxyPasswordFocusListener(this));
			proxyUserPanel.add(new JLabel("Remember Password"));
			this.rememberPasswordCheck = new JCheckBox();
			proxyUserPanel.add(this.rememberPasswordCheck);
			this.rememberPasswordCheck.setMargin(new Insets(0, -2, 0, 0));
			this.rememberPasswordCheck.setHorizontalAlignment(SwingConstants.LEFT);
			this.rememberPasswordCheck.setIconTextGap(16);
			this.rememberPasswordCheck.setToolTipText("Store the password for the user?");
			AppSupport.layout(proxyUserPanel, 3, 2, 0, 0, 8, 4);
			proxyPanel.add(proxyUserPanel);
			AppSupport.layout(proxyPanel, 2, 1, 0, 0, 0, 2);
			JPanel proxyTab = new JPanel(new BorderLayout());
			proxyTab.add(proxyPanel, "North");
			tabs.addTab("Proxy", proxyTab);
			JPanel loggingPanel = new JPanel(new SpringLayout());
			JPanel directoryPanel = new JPanel(new SpringLayout());
			directoryPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(4, 4, 4, 4)));
			directoryPanel.add(new JLabel("Directory"));
			JPanel directoryRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
			this.directoryField = new JTextField(20);
			this.directoryField.setToolTipText("User identifier required if authenticated by a proxy server.");
			this.directoryField.getDocument().addDocumentListener(new PathFieldListener(this));
			directoryRow.add(this.directoryField);
			JButton browseButton = new JButton("..");
			browseButton.setPreferredSize(new Dimension(20, 20));
			browseButton.addActionListener(new LogDirBrowser(this, directoryPanel));
			directoryRow.add(browseButton);
			directoryPanel.add(directoryRow);
			directoryPanel.add(new JLabel("Enabled"));
			this.loggingEnabledCheck = new JCheckBox();
			directoryPanel.add(this.loggingEnabledCheck);
			AppSupport.layout(directoryPanel, 2, 2, 0, 0, 4, 4);
			loggingPanel.add(directoryPanel);
			AppSupport.layout(loggingPanel, 1, 1, 0, 0, 0, 2);
			JPanel loggingTab = new JPanel(new BorderLayout());
			loggingTab.add(loggingPanel, "North");
			tabs.addTab("Logging", loggingTab);
			contentPanel.add(tabs);
			// The caps-lock notice sits top-left and the security warning top-right. The error
			// label spans both columns on the second row.
			JPanel statusPanel = new JPanel(new GridBagLayout());
			statusPanel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
			statusPanel.setPreferredSize(new Dimension(100, 36));
			this.capsLockLabel = new JLabel();
			this.capsLockLabel.setForeground(Color.RED);
			this.capsLockLabel.setFocusable(false);
			this.capsLockLabel.setFont(this.capsLockLabel.getFont().deriveFont(11.0F).deriveFont(Font.BOLD));
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1.0D;
			constraints.weighty = 0.5D;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			statusPanel.add(this.capsLockLabel, constraints);
			this.securityWarningLabel = new JLabel();
			this.securityWarningLabel.setForeground(Color.RED);
			this.securityWarningLabel.setFocusable(false);
			this.securityWarningLabel.setFont(this.securityWarningLabel.getFont().deriveFont(11.0F).deriveFont(Font.BOLD));
			constraints.gridx = 1;
			constraints.gridy = 0;
			constraints.weighty = 0.5D;
			constraints.anchor = GridBagConstraints.NORTHEAST;
			statusPanel.add(this.securityWarningLabel, constraints);
			this.errorLabel = new JLabel();
			this.errorLabel.setForeground(Color.RED);
			this.errorLabel.setFocusable(false);
			constraints.gridx = 0;
			constraints.gridy = 1;
			constraints.gridwidth = 2;
			constraints.weighty = 0.0D;
			constraints.anchor = GridBagConstraints.SOUTHWEST;
			statusPanel.add(this.errorLabel, constraints);
			contentPanel.add(statusPanel);
			// Three stacked rows: header, tabs and status panel.
			AppSupport.layout(contentPanel, 3, 1, 0, 0, 0, 2);
			framePanel.add(contentPanel, "Center");
			mainPanel.add(framePanel, "Center");
			JPanel buttonRow = new JPanel();
			JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
			this.loginButton = new JButton("Login");
			this.loginButton.addActionListener(new LoginButtonListener(this));
			buttonPanel.add(this.loginButton);
			JButton cancelButton = new JButton("Cancel");
			cancelButton.addActionListener(new CancelButtonListener(this));
			buttonPanel.add(cancelButton);
			buttonRow.add(buttonPanel);
			mainPanel.add(buttonRow, "South");
			contentPane.add(mainPanel);
		} catch(Throwable e) {
			e.printStackTrace();
			ErrorLog.print(e);
		}

		this.addWindowListener(new WindowCloseAdapter(this));
		this.addWindowListener(new DialogActivationListener(this));
		this.pack();
		this.owner = owner;
		// The previous cursor is saved before the wait cursor is set, so that setVisible can put
		// it back.
		this.previousCursor = owner.getCursor();
		owner.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.servers = new LinkedList();
		// These are added after pack, on top of the PasswordFocusListener registered during
		// construction.
		this.passwordField.addFocusListener(new FocusRefreshListener(this));
		this.passwordField.addKeyListener(new KeyRefreshListener(this));
	}

	/**
	 * getLockingKeyState throws UnsupportedOperationException on platforms that cannot report the
	 * key state. Any such failure is treated as caps lock off.
	 */
	public static boolean isCapsLockOn()
	{
		boolean capsLock = false;

		try {
			capsLock = Toolkit.getDefaultToolkit().getLockingKeyState(KeyEvent.VK_CAPS_LOCK);
		} catch(Throwable e) {
			capsLock = false;
		}

		return capsLock;
	}

	public static void setInstance(LoginDialog loginDialog)
	{
		instance = loginDialog;
	}

	public static LoginDialog getInstance()
	{
		return instance;
	}

	/**
	 * The port comes from Integer.parseInt on the port field, so an empty or non-numeric field
	 * throws NumberFormatException here. A transport string other than HTTP, HTTPS or TCP/IP
	 * throws a RuntimeException.
	 */
	public final ServerEndpoint createConnectionConfig()
	{
		ConnectionBuilder builder = new ConnectionBuilder();
		builder.address = this.getServer();
		builder = builder.setPort(this.getPort());
		String transport = this.getTransport();
		TransportType transportType;
		if("HTTP".equals(transport)) {
			transportType = TransportType.HTTP;
		} else if("HTTPS".equals(transport)) {
			transportType = TransportType.HTTPS;
		} else {
			if(!"TCP/IP".equals(transport)) {
				throw new RuntimeException("Unknown TransportType for " + transport);
			}

			transportType = TransportType.TCPIP;
		}

		builder = builder.setTransportType(transportType);
		// The builder fields take the Allow Untrusted check state and the selected certificate
		// item, which may be null.
		builder.secure = this.allowUntrustedCheck.isSelected();
		builder.proxy = this.getSelectedCertificate();
		return builder.build();
	}

	public final HostEndpoint getProxySettings()
	{
		// Null unless isProxyEnabled holds, that is, proxy checked, a non-blank server and a
		// non-empty port.
		return this.isProxyEnabled()?new HostEndpoint(this.getProxyServer(), this.getProxyPort(), this.getProxyUser(), this.getProxyPassword()):null;
	}

	/**
	 * Builds either a certificate login or a credential login. In the certificate case the user
	 * and password fields are ignored, and the domain is passed only when the method requires one.
	 */
	public final ConnectionParams createLoginRequest()
	{
		String user = this.userField.getText();
		DomainItem provider = (DomainItem)this.providerBox.getSelectedItem();
		// The route comes from the provider's route when that is non-empty, otherwise from its
		// identifier in brackets. For example, a provider with an empty route and identifier
		// "ldap" plus user "bob" gives "[ldap]:bob". A user that already contains ':' is left as
		// typed.
		String route = provider != null?(StringUtils.isNotEmpty(provider.route)?provider.route:"[" + provider.identifier + "]"):null;
		// Qualify the user with the selected identity provider.
		if(!StringUtils.isEmpty(route) && !user.contains(":")) {
			user = route + ':' + user;
		}

		AuthIdentity identity;
		if((identity = this.getSelectedLoginMethod()) != null && identity.identityType == LoginIdentity.Type.CERTIFICATE) {
			IdentityItem identityItem = new IdentityItem(this, identity);
			return identity.requiresDomain?new ConnectionParams(null, this.domainField.getText(), identityItem):new ConnectionParams(null, identityItem);
		} else {
			// The user name here may carry the provider prefix added above, and the password is
			// read fresh from the password field.
			return new ConnectionParams(null, this.domainField.getText(), user, this.getPassword());
		}
	}

	public final String getServer()
	{
		Object selected = this.serverBox.getSelectedItem();
		// Because the box is editable, the selected item can be typed text. It is converted with
		// toString, and null is returned when nothing is selected.
		return selected == null?null:selected.toString();
	}

	public final String getTransport()
	{
		return (String)this.transportBox.getSelectedItem();
	}

	public final int getPort()
	{
		// Throws NumberFormatException when the field is empty or holds a non-integer.
		return Integer.parseInt(this.portField.getText());
	}

	public final String getCertificateSource()
	{
		return (String)this.certSourceBox.getSelectedItem();
	}

	public final CertificateItem getSelectedCertificate()
	{
		return (CertificateItem)this.certificateBox.getSelectedItem();
	}

	public final AuthIdentity getSelectedLoginMethod()
	{
		return (AuthIdentity)this.loginMethodBox.getSelectedItem();
	}

	private String getPassword()
	{
		// JPasswordField hands out a char array, and it is turned into a String for the login
		// request.
		char[] password = this.passwordField.getPassword();
		return new String(password);
	}

	/**
	 * All three conditions must hold. For example, the proxy checked with server "proxy.local" but
	 * an empty port gives false, because getProxyPort returns -1.
	 */
	public final boolean isProxyEnabled()
	{
		if(!this.proxyCheck.isSelected()) {
			return false;
		} else if(this.getProxyServer() == null) {
			return false;
		} else {
			return this.getProxyPort() == -1?false:true;
		}
	}

	public final String getTrustStore()
	{
		// Returns "ATERM" or "JAVA". A button is selected from the start because the Aterm radio
		// is created selected.
		return this.trustGroup.getSelection().getActionCommand();
	}

	public final String getProxyServer()
	{
		// Surrounding blanks are trimmed, and a blank field counts as no proxy server.
		String server = this.proxyServerField.getText().trim();
		return server.length() == 0?null:server;
	}

	private int getProxyPort()
	{
		String port = this.proxyPortField.getText().trim();
		// An empty field gives -1, which callers treat as "no port". Other non-numeric text throws
		// NumberFormatException.
		return port.length() == 0?-1:Integer.parseInt(port);
	}

	private String getProxyUser()
	{
		String user = this.proxyUserField.getText().trim();
		// A blank proxy user is reported as null, so saveConfiguration writes no user element.
		return user.length() == 0?null:user;
	}

	private String getProxyPassword()
	{
		return new String(this.proxyPasswordField.getPassword());
	}

	@Override
	public final void setVisible(boolean visible)
	{
		// Runs on every call before the dialog is shown: it centres the dialog on the owner, makes
		// Enter trigger Login and clears any previous password.
		WindowPlacement.centerWindow(this.owner, this, 4);
		this.getRootPane().setDefaultButton(this.loginButton);
		this.passwordField.setText("");
		// For a modal dialog this call blocks while it is shown. The error clearing and cursor
		// restore below therefore run only after the dialog is hidden or disposed.
		super.setVisible(visible);
		this.errorLabel.setText("");
		this.errorLabel.setToolTipText("");
		if(this.owner != null) {
			this.owner.setCursor(this.previousCursor);
		}

	}

	/**
	 * Moves focus to the first field that still needs input. For example, with domain "lab" and
	 * user "bob" the password field gets focus. With domain "lab" and user empty, and error text
	 * present, the user field gets focus.
	 */
	final void focusEmptyField()
	{
		String domain = this.domainField.getText();
		String user = this.userField.getText();
		if(domain.length() <= 0 || user.length() <= 0) {
			if(this.authMode == 1) {
				// With null error text focus goes to the domain field. Otherwise it goes to
				// whichever of domain or user is empty, domain first.
				if(this.errorLabel.getText() == null) {
					this.domainField.requestFocusInWindow();
				} else if(this.domainField.getText().length() == 0) {
					this.domainField.requestFocusInWindow();
				} else {
					this.userField.requestFocusInWindow();
				}
			} else {
				this.userField.requestFocusInWindow();
			}
		} else {
			this.passwordField.requestFocusInWindow();
		}
	}

	@Override
	public final void dispose()
	{
		super.dispose();
	}

	public final void setCapsLockVisible(boolean capsLock)
	{
		if(capsLock) {
			this.capsLockLabel.setText("CAPS LOCK ON");
		} else {
			this.capsLockLabel.setText("");
		}
	}

	public final void clearError()
	{
		this.errorLabel.setText("");
		this.errorLabel.setToolTipText("");
	}

	/**
	 * The summary becomes the label text and the description becomes its tooltip. A null
	 * description leaves the earlier tooltip in place.
	 */
	public final void showFailure(FailureInfo failure)
	{
		this.errorLabel.setText(failure.summary);
		String detail;
		if((detail = failure.description) != null) {
			String toolTip = detail;
			// Descriptions longer than 30 characters are wrapped in an HTML paragraph 200 pixels
			// wide, with newlines turned into <br/>, so the tooltip wraps instead of forming one
			// long line.
			if(detail.length() > 30) {
				detail = detail.replaceAll("\n", "<br/>");
				toolTip = "<html><p style=\"width: 200px\">" + detail + "</p></html>";
			}

			this.errorLabel.setToolTipText(toolTip);
		}

	}

	private void showError(String message)
	{
		this.showFailure(new FailureInfo(message));
	}

	/**
	 * Refreshes the certificate list first, then reads the "login" element. Without one, a default
	 * server for the local host is appended to servers and serverBox without clearing them.
	 */
	public final void loadConfiguration()
	throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, SocketException, UnknownHostException
	{
		this.updateCertificates();
		XmlElement login = ContentEntry.getConfig() == null?null:ContentEntry.getConfig().getChild("login", false);
		if(login == null) {
			ServerOption defaultServer = createDefaultServer();
			this.servers.add(defaultServer);
			this.serverBox.addItem(defaultServer.name);
		} else {
			// With a login element present, the saved list replaces whatever was there before.
			this.servers.clear();
			this.serverBox.removeAllItems();
			Collection serverElements = login.getChildren("server");
			boolean first;
			if(serverElements != null) {
				first = true;
				Iterator iterator = serverElements.iterator();

				while(iterator.hasNext()) {
					XmlElement serverElement = (XmlElement)iterator.next();
					String address = serverElement.getValue("address");
					String transport = serverElement.getValue("transport");
					String port = serverElement.getValue("port");
					boolean compress = serverElement.getBoolean("compress", false);
					boolean useProxyServer = serverElement.getBoolean("useProxyServer", false);
					boolean alwaysTrustServer = serverElement.getBoolean("alwaysTrustServer", false);
					boolean useCertificates = serverElement.getBoolean("useCertificates", false);
					String trustStore = serverElement.getValue("trustStore");
					// The constructor arguments map onto the fields that saveConfiguration writes
					// back: name is the address, label the transport, url the port, enabled
					// compress, secure useProxyServer, required alwaysTrustServer, deprecated
					// useCertificates and hint the trust store.
					ServerOption server = new ServerOption(address, transport, port, compress, useProxyServer, alwaysTrustServer, useCertificates, trustStore);
					this.servers.add(server);
					this.serverBox.addItem(server.name);
					// The first saved server initialises the connection settings.
					if(first) {
						first = false;
						this.transportBox.setSelectedItem(server.label);
						this.portField.setText(server.url);
						this.compressCheck.setSelected(server.enabled);
						this.proxyCheck.setSelected(server.secure);
						// Passes the saved transport, allowUntrusted flag, useCertificates flag
						// and trust store. For a non-HTTPS server this also clears and disables
						// the HTTPS-only checks.
						this.updateSecurityWarnings(server.label, server.required, server.deprecated, server.hint);
					}
				}

				// Still true means the login element had no server entries, so the default local
				// server is used instead.
				if(first) {
					ServerOption defaultServer = createDefaultServer();
					this.servers.add(defaultServer);
					this.serverBox.addItem(defaultServer.name);
				}

				this.serverBox.setSelectedIndex(0);
			}

			// Each proxy value is copied only when present, so a missing element leaves the field
			// as it was.
			String value = login.getValue("proxy/server");
			if(value != null) {
				this.proxyServerField.setText(value);
			}

			value = login.getValue("proxy/port");
			if(value != null) {
				this.proxyPortField.setText(value);
			}

			value = login.getValue("proxy/user");
			if(value != null) {
				this.proxyUserField.setText(value);
			}

			value = login.getValue("proxy/password");
			if(value != null) {
				// A stored proxy password implies it was saved with Remember Password on, so the
				// check is restored to match.
				this.proxyPasswordField.setText(value);
				this.rememberPasswordCheck.setSelected(true);
			}

			if(LoggingConfig.getLogDirectory() != null) {
				this.directoryField.setText(LoggingConfig.getLogDirectory().getAbsolutePath());
				this.loggingEnabledCheck.setSelected(LoggingConfig.isActive());
			}

			// The trust store radio is chosen from the trustStore value under server.
			// updateSecurityWarnings also sets it for the first server.
			selectTrustStore(this.trustGroup, login.getValue("server/trustStore"));
		}
	}

	/**
	 * Selects every button whose action command equals trustStore, ignoring case. An unmatched
	 * value leaves the current selection alone.
	 */
	private static void selectTrustStore(ButtonGroup group, String trustStore)
	{
		Enumeration buttons = group.getElements();

		while(buttons.hasMoreElements()) {
			AbstractButton button;
			if(StringUtils.equalsIgnoreCaseNullSafe((button = (AbstractButton)buttons.nextElement()).getActionCommand(), trustStore)) {
				button.setSelected(true);
			}
		}

	}

	/**
	 * Rebuilds the certificate list from the source chosen in certSourceBox. "Aterm" and "All"
	 * read the default identity store. "Keychain" and "All" also read the operating system store,
	 * but only while Use Certificates is checked.
	 */
	final void updateCertificates()
	{
		this.certificateBox.removeAllItems();
		String source = this.getCertificateSource();
		if(StringUtils.equalsNullSafe(source, "All") || StringUtils.equalsNullSafe(source, "Aterm")) {
			IdentityStore identityStore = SecurityRepositories.getDefaultKeyStore();
			if(identityStore.keyStore.hasPrivateKeyEntry()) {
				Iterator iterator = identityStore.getIdentities().iterator();

				while(iterator.hasNext()) {
					ClientCredential credential = (ClientCredential)iterator.next();
					String subject = credential.getCertificate().getSubjectDN().toString();
					int cnStart;
					int cnEnd;
					// Show only the common name of the subject when present.
					if((cnStart = subject.indexOf("CN=")) >= 0 && (cnEnd = subject.indexOf(", ", cnStart)) >= 0) {
						subject = subject.substring(cnStart + 3, cnEnd);
					}

					// Entries from this store have no store type, unlike operating system entries,
					// which record KeychainStore or Windows-My.
					this.certificateBox.addItem(new CertificateItem(credential.getAlias(), "Aterm Trust Identity (" + subject + ") ", null, new KeyStore.PrivateKeyEntry((PrivateKey)credential.getPrivateKey(), credential.getChain())));
				}
			}
		}

		if(this.useCertificatesCheck.isSelected() && (StringUtils.equalsNullSafe(source, "All") || StringUtils.equalsNullSafe(source, "Keychain"))) {
			try {
				KeyStore store = null;
				String storeType = null;
				// The operating system store is chosen from the os.name property. On systems other
				// than Mac and Windows no store is opened, and only entries already added stay in
				// the list.
				if(StringUtils.startsWithSafe(System.getProperty("os.name"), "Mac")) {
					storeType = "KeychainStore";
					store = KeyStore.getInstance("KeychainStore", "Apple");
				} else if(StringUtils.startsWithSafe(System.getProperty("os.name"), "Windows")) {
					storeType = "Windows-My";
					store = KeyStore.getInstance("Windows-My", "SunMSCAPI");
				}

				if(store != null) {
					// Loading with null stream and password is how these OS-backed key store types
					// are opened.
					store.load(null, null);
					Enumeration aliases = store.aliases();

					while(aliases.hasMoreElements()) {
						String alias = (String)aliases.nextElement();
						Key key;
						// Only aliases that are key entries and return a non-null key become
						// selectable certificates.
						if(store.isKeyEntry(alias) && (key = store.getKey(alias, KeyPasswords.generate(16, 24, true))) != null) {
							this.certificateBox.addItem(new CertificateItem(alias, alias, storeType, new KeyStore.PrivateKeyEntry((PrivateKey)key, store.getCertificateChain(alias))));
						}
					}
				}
				return;
			} catch (NoSuchProviderException e) {
				System.err.println("Failed to locate a server keystore");
				return;
			} catch (Throwable e) {
				System.err.println("Failed to load certificates: " + e.getMessage());
				return;
			}
		}

	}

	/**
	 * Does nothing when there is no configuration root. Otherwise it empties the login element,
	 * writes the servers and proxy settings, saves the configuration and finally applies the
	 * logging settings.
	 */
	public final void saveConfiguration()
	throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, FileNotFoundException, UnknownHostException
	{
		XmlElement root;
		if((root = ContentEntry.getConfig()) != null) {
			XmlElement login;
			if((login = root.getChild("login", false)) == null) {
				login = new XmlElement("login");
				ContentEntry.getConfig().addChild(login);
			}

			// The children and attributes are cleared so that entries written earlier are not
			// duplicated by the ones written below.
			if(login.children != null) {
				login.children.clear();
			}

			if(login.attributes != null) {
				login.attributes.clear();
			}

			String address;
			// A blank typed server is stored as this machine's host name, so a saved entry never
			// has an empty address.
			if((address = (String)this.serverBox.getSelectedItem()).length() == 0) {
				address = InetAddress.getLocalHost().getHostName();
			}

			String transport = this.transportBox.getSelectedItem().toString();
			String port = this.portField.getText();
			boolean compress = this.compressCheck.isSelected();
			boolean useProxy = this.proxyCheck.isSelected();
			boolean allowUntrusted = this.allowUntrustedCheck.isSelected();
			ServerOption current = new ServerOption(address, transport, port, compress, useProxy, allowUntrusted, this.useCertificatesCheck.isSelected(), this.getTrustStore());
			// Move the current server to the front of the recent list.
			this.servers.remove(current);
			this.servers.add(0, current);
			// The combo box is refilled in list order, which puts the current server first.
			this.serverBox.removeAllItems();
			Iterator iterator = this.servers.iterator();

			while(iterator.hasNext()) {
				ServerOption server = (ServerOption)iterator.next();
				this.serverBox.addItem(server.name);
			}

			int count = 0;

			// At most 20 servers are saved.
			for(int index = 0; index < this.servers.size(); ++index) {
				ServerOption server = (ServerOption)this.servers.get(index);
				XmlElement serverElement = new XmlElement("server");
				serverElement.addChild(new XmlElement("address", server.name));
				serverElement.addChild(new XmlElement("transport", server.label));
				serverElement.addChild(new XmlElement("port", server.url));
				serverElement.addChild(new XmlElement("compress", BoolText.toText(server.enabled)));
				serverElement.addChild(new XmlElement("useProxyServer", BoolText.toText(server.secure)));
				serverElement.addChild(new XmlElement("alwaysTrustServer", BoolText.toText(server.required)));
				serverElement.addChild(new XmlElement("useCertificates", BoolText.toText(server.deprecated)));
				serverElement.addChild(new XmlElement("trustStore", server.hint));
				login.addChild(serverElement);
				// Only the first 20 entries are written. With 25 servers in memory, 5 are dropped
				// from the file, but the list and combo box still hold all 25 until the next load.
				if(++count == 20) {
					break;
				}
			}

			XmlElement proxy = new XmlElement("proxy");
			if(this.getProxyServer() != null) {
				proxy.addChild(new XmlElement("server", this.getProxyServer()));
			}

			if(this.getProxyPort() != -1) {
				proxy.addChild(new XmlElement("port", String.valueOf(this.getProxyPort())));
			}

			if(this.getProxyUser() != null) {
				proxy.addChild(new XmlElement("user", this.getProxyUser()));
			}

			// The proxy password is written to the configuration only when Remember Password is
			// checked. loadConfiguration re-checks the box when it finds one.
			if(this.rememberPasswordCheck.isSelected()) {
				this.getProxyPassword();
				proxy.addChild(new XmlElement("password", this.getProxyPassword()));
			}

			login.addChild(proxy);
			// The configuration is saved before logging is configured, so the saved file holds the
			// login element built above.
			ContentEntry.save();
			this.directoryField.getText().length();
			File logDirectory = null;

			// An empty directory field passes null as the log directory, together with the Enabled
			// check state.
			if(this.directoryField.getText() != null && this.directoryField.getText().length() != 0) {
				logDirectory = new File(this.directoryField.getText());
			}

			LoggingConfig.configure(logDirectory, this.loggingEnabledCheck.isSelected());
		}
	}

	/**
	 * HTTPS is the only transport that enables Allow Untrusted and Use Certificates. Any other
	 * transport forces both off and shows "NOT ENCRYPTED". For example, TCP/IP with allowUntrusted
	 * true leaves that check disabled and cleared.
	 */
	final void updateSecurityWarnings(String transport, boolean allowUntrusted, boolean useCertificates, String trustStore)
	{
		boolean secure = "HTTPS".equals(transport);
		boolean untrustedSelected = allowUntrusted;
		boolean certificatesSelected = useCertificates;
		String warning;
		String warningToolTip;
		if(secure) {
			// HTTPS with untrusted servers allowed shows a warning, while plain HTTPS clears the
			// warning text and tooltip.
			if(allowUntrusted) {
				warning = "ALLOWING UNTRUSTED SERVER";
				warningToolTip = "<html>Someone could impersonate the server and steal your sensitive information.<br/>Deselect <i>Allow Untrusted</i> and install the certificate from the server to secure this connection.</html>";
			} else {
				warning = "";
				warningToolTip = "";
			}
		} else {
			certificatesSelected = untrustedSelected = false;
			warning = "NOT ENCRYPTED";
			warningToolTip = "<html>Someone could steal your sensitive information.<br/>Select HTTPS transport to secure this connection.</html>";
		}

		this.allowUntrustedLabel.setEnabled(secure);
		this.allowUntrustedCheck.setEnabled(secure);
		this.allowUntrustedCheck.setSelected(untrustedSelected);
		this.securityWarningLabel.setText(warning);
		this.securityWarningLabel.setToolTipText(warningToolTip);
		this.useCertificatesLabel.setEnabled(secure);
		this.useCertificatesCheck.setEnabled(secure);
		this.useCertificatesCheck.setSelected(certificatesSelected);
		selectTrustStore(this.trustGroup, trustStore);
	}

	/**
	 * The host name is the canonical name of the local address, paired with HTTP on port 80, no
	 * options and the ATERM trust store.
	 */
	private static ServerOption createDefaultServer()
	throws SocketException, UnknownHostException
	{
		InetAddress localAddress = LocalAddressResolver.getLocalAddress();
		String hostName = localAddress.getCanonicalHostName();
		return new ServerOption(hostName, "HTTP", "80", false, false, false, false, "ATERM");
	}

	/**
	 * Clears the provider list and, when a domain is entered, cancels any earlier loader before
	 * starting a new one on its own thread. setProviders is the method that rebuilds the provider
	 * row from a list.
	 */
	final void loadProviders()
	{
		this.providerBox.removeAllItems();
		String domain;
		if(StringUtils.isEmpty(domain = this.domainField.getText())) {
			return;
		}

		if(this.providerLoader != null) {
			this.providerLoader.cancel();
		}

		this.providerLoader = new DomainProviderLoader(this, domain);
		Thread thread;
		(thread = new Thread(this.providerLoader)).start();
	}

	/**
	 * Rearranges the credential rows for the chosen login method. A certificate method checks the
	 * certificate and hides the rows it does not use. A null or credential method restores the
	 * domain, user and password rows. Any other method type changes nothing.
	 */
	private void updateLoginMethodFields(AuthIdentity identity)
	{
		if(identity != null && identity.identityType != LoginIdentity.Type.CREDENTIAL) {
			if(identity.identityType == LoginIdentity.Type.CERTIFICATE) {
				// The do/while(false) lets break skip the error branch once a usable certificate
				// is found.
				do {
					CertificateItem certificate;
					// Certificate login requires an X.509 v3 certificate.
					if((certificate = (CertificateItem)this.certificateBox.getSelectedItem()) != null && ((X509Certificate)certificate.privateKey.getCertificate()).getVersion() == 3) {
						this.clearError();
						this.loginButton.setEnabled(true);
						break;
					}

					// Without a selected certificate the user is asked to pick one. Otherwise the
					// certificate's keyId is named in the message.
					String detail = certificate == null?"Please select a certificate.":"\'" + certificate.keyId + "\'" + " does not have X509v3 extensions which are required for certificate login.";
					this.showFailure(new FailureInfo("Selected certificate cannot be used for login.", detail));
					this.focusEmptyField();
					this.loginButton.setEnabled(false);
				} while(false);

				// The domain row stays only when the method requires a domain. The provider, user
				// and password rows are always removed for certificate login.
				if(!identity.requiresDomain && this.domainField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.domainLabel);
					this.credentialsPanel.remove(this.domainField);
				}

				if(this.providerBox.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.providerLabel);
					this.credentialsPanel.remove(this.providerBox);
				}

				if(this.userField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.userLabel);
					this.credentialsPanel.remove(this.userField);
				}

				if(this.passwordField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.passwordLabel);
					this.credentialsPanel.remove(this.passwordField);
				}

				AppSupport.layout(this.credentialsPanel, this.visibleRowCount, 2, 0, 0, 8, 4);
				Container contentPane = this.getContentPane();
				// Validating, repainting and packing resize the dialog to the new number of rows.
				this.credentialsPanel.getParent().validate();
				contentPane.validate();
				contentPane.repaint();
				instance.pack();
			}
		} else {
			// No method: the Login Method row is removed, and the domain, user and password rows
			// are re-added below.
			if(identity == null) {
				if(this.loginMethodBox.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.loginMethodLabel);
					this.credentialsPanel.remove(this.loginMethodBox);
				}
			} else if(this.loginMethodBox.getParent() != this.credentialsPanel) {
				++this.visibleRowCount;
				this.credentialsPanel.add(this.loginMethodLabel);
				this.credentialsPanel.add(this.loginMethodBox);
				if(this.domainField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.domainLabel);
					this.credentialsPanel.remove(this.domainField);
				}

				if(this.userField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.userLabel);
					this.credentialsPanel.remove(this.userField);
				}

				if(this.passwordField.getParent() == this.credentialsPanel) {
					--this.visibleRowCount;
					this.credentialsPanel.remove(this.passwordLabel);
					this.credentialsPanel.remove(this.passwordField);
				}
			}

			String errorText;
			// A login button disabled only by a server-certificate validation failure is enabled
			// again once Allow Untrusted is checked.
			if(!this.loginButton.isEnabled() && StringUtils.startsWithSafe(errorText = this.errorLabel.getText(), "Failed to validate server certificate.") && this.allowUntrustedCheck.isSelected()) {
				this.clearError();
				this.loginButton.setEnabled(true);
			}

			if(this.domainField.getParent() != this.credentialsPanel) {
				++this.visibleRowCount;
				this.credentialsPanel.add(this.domainLabel);
				this.credentialsPanel.add(this.domainField);
			}

			if(this.userField.getParent() != this.credentialsPanel) {
				++this.visibleRowCount;
				this.credentialsPanel.add(this.userLabel);
				this.credentialsPanel.add(this.userField);
			}

			if(this.passwordField.getParent() != this.credentialsPanel) {
				++this.visibleRowCount;
				this.credentialsPanel.add(this.passwordLabel);
				this.credentialsPanel.add(this.passwordField);
			}

			AppSupport.layout(this.credentialsPanel, this.visibleRowCount, 2, 0, 0, 8, 4);
			Container contentPane = this.getContentPane();
			this.credentialsPanel.getParent().validate();
			contentPane.validate();
			contentPane.repaint();
			instance.pack();
			// With a domain already entered, its providers are reloaded, because the provider row
			// may have been dropped above.
			if(StringUtils.isNotEmpty(this.domainField.getText())) {
				this.loadProviders();
			}

		}
	}

	/**
	 * Only result 1 is checked. A failed check shows an error, moves focus and returns without
	 * closing, so dialogResult keeps its earlier value.
	 */
	private void closeWithResult(int result)
	{
		if(result == 1) {
			AuthIdentity identity;
			if((identity = this.getSelectedLoginMethod()) != null && identity.identityType != LoginIdentity.Type.CREDENTIAL) {
				if(identity.identityType == LoginIdentity.Type.CERTIFICATE) {
					// A certificate method needs a domain only when it requires one, and it always
					// needs the HTTPS transport. Other non-credential methods pass without checks.
					if(identity.requiresDomain && StringUtils.safeLength(this.domainField.getText()) == 0) {
						this.showError("Must specify domain");
						this.focusEmptyField();
						return;
					}

					if(!StringUtils.equalsNullSafe(this.getTransport(), "HTTPS")) {
						this.showError("Certificates can only be used with mutually trusted HTTPS (secure) connection. Select \'HTTPS\' transport if you wish to use certificate login methods.");
						this.focusEmptyField();
						return;
					}
				}
			} else {
				// With no method or a credential method, the domain, user and password must all be
				// non-empty, and each case gives the same message.
				if(this.domainField.getText().length() == 0) {
					this.showError("Must specify domain/user/password");
					this.focusEmptyField();
					return;
				}

				if(this.userField.getText().length() == 0 || this.getPassword().length() == 0) {
					this.showError("Must specify domain/user/password");
					this.focusEmptyField();
					return;
				}
			}
		}

		this.dialogResult = result;
		this.dispose();
	}

	static void closeOnWindowEvent(LoginDialog dialog, WindowEvent event)
	{
		// Closing the window counts as result 2, which skips validation.
		dialog.closeWithResult(2);
	}

	static boolean isCapsLockOn(LoginDialog dialog)
	{
		return isCapsLockOn();
	}

	/**
	 * Linear search over the saved servers. Returns null when no entry matches.
	 */
	static ServerOption findServer(LoginDialog dialog, String server)
	{
		for(ServerOption option : (List<ServerOption>)dialog.servers) {
			if(option.equals(server)) {
				return option;
			}
		}

		return null;
	}

	/**
	 * Reloads the available login methods for the current server, unless the selected method was
	 * fetched with the same settings. An empty server does nothing.
	 */
	static void refreshState(LoginDialog dialog)
	{
		AuthIdentity identity = dialog.getSelectedLoginMethod();
		String server = dialog.getServer();
		CertificateItem certificate = dialog.getSelectedCertificate();
		if(!StringUtils.isEmpty(server)) {
			// Nothing to reload when the current login method was obtained with the same settings.
			if(identity != null
					&& StringUtils.equalsNullSafe(identity.host, server)
					&& StringUtils.equalsNullSafe(identity.context == null?"":identity.context.keyId, certificate == null?"":certificate.keyId)
					&& StringUtils.equalsNullSafe(identity.path, dialog.getTransport())
					&& identity.index == dialog.getPort()
					&& identity.isDefault == dialog.allowUntrustedCheck.isSelected()) {
				return;
			}

			// The earlier loader is cancelled before a new LoginTask is started on its own thread,
			// so only the newest request is left running.
			dialog.loginMethodBox.removeAllItems();
			if(dialog.loginMethodLoader != null) {
				dialog.loginMethodLoader.cancel();
			}

			dialog.loginMethodLoader = new LoginTask(dialog);
			Thread thread;
			(thread = new Thread(dialog.loginMethodLoader)).start();
		}
	}

	/**
	 * Whether the rows are shown is read from certificateBox's parent, so repeated calls with the
	 * same flag change nothing. The panel switches between 6 and 4 rows.
	 */
	static void showCertificateFields(LoginDialog dialog, boolean show)
	{
		if(show) {
			if(dialog.certificateBox.getParent() != dialog.loginPanel) {
				dialog.loginPanel.add(dialog.certSourceLabel);
				dialog.loginPanel.add(dialog.certSourceBox);
				dialog.loginPanel.add(dialog.certificateLabel);
				dialog.loginPanel.add(dialog.certificateBox);
				AppSupport.layout(dialog.loginPanel, 6, 2, 0, 0, 8, 2);
				Container contentPane = dialog.getContentPane();
				dialog.loginPanel.getParent().validate();
				contentPane.validate();
				contentPane.repaint();
				instance.pack();
			}
		} else if(dialog.certificateBox.getParent() == dialog.loginPanel) {
			dialog.loginPanel.remove(dialog.certSourceLabel);
			dialog.loginPanel.remove(dialog.certSourceBox);
			dialog.loginPanel.remove(dialog.certificateLabel);
			dialog.loginPanel.remove(dialog.certificateBox);
			AppSupport.layout(dialog.loginPanel, 4, 2, 0, 0, 8, 2);
			Container contentPane = dialog.getContentPane();
			dialog.loginPanel.getParent().validate();
			contentPane.validate();
			contentPane.repaint();
			instance.pack();
		}
	}

	static void applyLoginMethod(LoginDialog dialog, AuthIdentity identity)
	{
		dialog.updateLoginMethodFields(identity);
	}

	/**
	 * Empty or null lists remove the provider row if it is shown and move focus to the user field.
	 * Otherwise the box is filled, and the row is inserted when absent.
	 */
	static void setProviders(LoginDialog dialog, List providers)
	{
		dialog.providerBox.removeAllItems();
		if(ListUtil.isEmpty(providers)) {
			if(dialog.providerBox.getParent() == dialog.credentialsPanel) {
				--dialog.visibleRowCount;
				dialog.credentialsPanel.remove(dialog.providerLabel);
				dialog.credentialsPanel.remove(dialog.providerBox);
				AppSupport.layout(dialog.credentialsPanel, dialog.visibleRowCount, 2, 0, 0, 8, 4);
				Container contentPane = dialog.getContentPane();
				dialog.credentialsPanel.getParent().validate();
				contentPane.validate();
				contentPane.repaint();
				instance.pack();
				dialog.userField.requestFocusInWindow();
			}
			return;
		}

		for(DomainItem provider : (List<DomainItem>)providers) {
			dialog.providerBox.addItem(provider);
		}

		if(dialog.providerBox.getParent() != dialog.credentialsPanel) {
			dialog.providerBox.setEnabled(true);
			// Re-add the user and password rows so the provider row comes first.
			dialog.credentialsPanel.remove(dialog.userLabel);
			dialog.credentialsPanel.remove(dialog.userField);
			dialog.credentialsPanel.remove(dialog.passwordLabel);
			dialog.credentialsPanel.remove(dialog.passwordField);
			++dialog.visibleRowCount;
			dialog.credentialsPanel.add(dialog.providerLabel);
			dialog.credentialsPanel.add(dialog.providerBox);
			dialog.credentialsPanel.add(dialog.userLabel);
			dialog.credentialsPanel.add(dialog.userField);
			dialog.credentialsPanel.add(dialog.passwordLabel);
			dialog.credentialsPanel.add(dialog.passwordField);
			AppSupport.layout(dialog.credentialsPanel, dialog.visibleRowCount, 2, 0, 0, 8, 4);
			Container contentPane = dialog.getContentPane();
			dialog.credentialsPanel.getParent().validate();
			contentPane.validate();
			contentPane.repaint();
			instance.pack();
			dialog.providerBox.requestFocusInWindow();
		}
	}

	/**
	 * A non-empty list only fills the box. An empty list removes a visible Login Method row
	 * through updateLoginMethodFields(null), which restores the credential rows, and then focuses
	 * the domain field.
	 */
	static void setLoginMethods(LoginDialog dialog, List loginMethods)
	{
		dialog.loginMethodBox.removeAllItems();
		if(!ListUtil.isEmpty(loginMethods)) {
			for(AuthIdentity identity : (List<AuthIdentity>)loginMethods) {
				dialog.loginMethodBox.addItem(identity);
			}
			return;
		}

		if(dialog.loginMethodBox.getParent() == dialog.credentialsPanel) {
			dialog.updateLoginMethodFields((AuthIdentity)null);
			dialog.domainField.requestFocusInWindow();
			return;
		}

		dialog.domainField.requestFocusInWindow();
	}

	/**
	 * Same path as the Login and Cancel results, so result 1 still goes through the field checks.
	 */
	static void close(LoginDialog dialog, int result)
	{
		dialog.closeWithResult(result);
	}

}
