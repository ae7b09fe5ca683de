package bravovex.usercode.foreign.sql;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import bravovex.application.window.ConsoleWindow;
import bravovex.database.Savable;
import bravovex.io.StandardStreams;
import bravovex.messages.MessageFactory;
import bravovex.messages.Warnings;
import bravovex.term.AtomTerm;
import bravovex.term.ListIterator;
import bravovex.term.StandardAtomTerm;
import bravovex.term.Term;
import bravovex.throwable.DeserializationError;
import bravovex.throwable.Errors;
import bravovex.throwable.JavaThrowableError;
import bravovex.throwable.PrologError;
import bravovex.throwable.PrologErrorObjectStreamExceptionWrapper;
import bravovex.throwable.SQLExceptionError;

/**
A SQL connection is an access point to an open database connection to some
host.
*/
public final class SQLConnection
    extends Observable
    implements Savable
{
    /**
    URL of the host database.
    */
    private String url;

    /**
    Name of the database driver.
    */
    private String driverName;

    /**
    Catalog.
    */
    private String catalogName;

    /**
    Connection properties.
    */
    private Properties properties;

    /**
    Whether the connection is open.
    */
    private boolean open;

    /**
    Corresponding JDBC connection to the host.
    */
    private transient Connection jdbcConnection;

    /**
    Factory method.

    @param url URL of the host database.
    @return The (unique) SQL connection to {@code url}.
    */
    public static SQLConnection connectionFor(String url) {
	// There is only one instance per URL, because the constructor registers each new instance in
	// connectionMap.
	SQLConnection result = connectionMap.get(url);
	return result != null ? result : new SQLConnection(url);
    }

    /**
    <a id='open/2' class='indicator'><b>open/2</b></a>

    Factory method.

    @param urlArgument URL argument of the host.
    @param optionsArgument Options argument.
    @return The SQL connection to {@code urlArgument}.
    @throws PrologError if optionsArgument is a partial list or an improper list
    or some element of the list is a variable.
    @throws PrologError if optionsArgument is not a one-arity term or a
    well-formed database connection option.
    */
    public static SQLConnection open(AtomTerm urlArgument,
	Term optionsArgument)
	throws PrologError 
    {
	String url = urlArgument.toString();
	SQLConnection sqlConnection = connectionFor(url);
	// Since the instance is shared per URL, options accumulate across calls to open/2. Each option
	// value must be an atom.
	ListIterator iterator = optionsArgument.asListIterator();

	while (iterator.hasNext()) {
	    Term option = iterator.next();

	    if (option.isVar()) {
		throw new PrologError(Errors.INSTANTIATION_ERROR);
	    }

	    if (option.getArity() != 1) {
		throw new PrologError
		    (Errors.SQL_CONNECTION_OPTION_DOMAIN_ERROR, option);
	    }

	    if (option.getFunctor() == StandardAtomTerm.DRIVER) {
		sqlConnection.driverName = option.getArg(1).asAtom().
		    toString();
	    } else if (option.getFunctor() == StandardAtomTerm.CATALOG) {
		sqlConnection.catalogName = option.getArg(1).asAtom().
		    toString();
	    } else {
		// Any one-argument option other than driver or catalog becomes a connection property named
		// by its functor.
		sqlConnection.properties.setProperty(option.getFunctor().
		    toString(), option.getArg(1).asAtom().toString());
	    }
	}

	iterator.checkForm(false);
	return sqlConnection.open();
    }

    /**
    Opens the JDBC connection, asking for missing connection properties, and
    notifies each of the registered SQL predicates of the observable event.

    @return SQL connection to the host if the opening is successful and null
    otherwise.
    @throws PrologError If an SQL exception or JDBC error occurs.
    */
    public SQLConnection open() throws PrologError {
	// Any previous JDBC connection is closed first. The reference is cleared even if close fails.
	if (jdbcConnection != null) {
	    try {
		jdbcConnection.close();
	    } catch (SQLException e) {
		throw new SQLExceptionError(e);
	    } finally {
		jdbcConnection = null;
	    }
	}

	if (driverName != null) {
	    try {
		// Loading the driver class lets an older driver register itself with DriverManager.
		Class.forName(driverName);
	    } catch (ClassNotFoundException e) {
		throw new JavaThrowableError(e);
	    }
	}

	// Every attempt starts from the properties given as options, so values typed in during a
	// failed attempt are not carried over.
	Properties originalProperties = (Properties) properties.clone();

	boolean opened = false;
	SQLException openFailure = null;

	while (!opened) {
	    Properties currentProperties = (Properties)
		originalProperties.clone();
	    DriverPropertyInfo[] driverProperties;
	    Vector<String> missingProperties;

	    // Asks the driver which required properties still lack a value. This repeats until none
	    // are missing or the dialog is cancelled.
	    do {
		try {
		    Driver driver = DriverManager.getDriver(url);

		    if (driver == null) {
			throw new PrologError
                            (Errors.NO_DRIVER_SYSTEM_ERROR,
                            AtomTerm.atomFor(url));
		    }

		    driverProperties = driver.getPropertyInfo(url,
			currentProperties);
		} catch (SQLException e) {
		    throw new SQLExceptionError(e);
		}

		missingProperties = new Vector<String>();

		for (int i = 0; i < driverProperties.length; i++) {
		    if (driverProperties[i].required &&
			(driverProperties[i].value == null)) {
			missingProperties.addElement(driverProperties[i].name);
		    }
		}
	    } while ((missingProperties.size() > 0) &&
		requestProperties(currentProperties, missingProperties));

	    // If all properties are present, a connection is tried. If it fails with only the values
	    // given as options, nothing can change on a retry, so the failure is raised. Otherwise the
	    // error is shown and the loop restarts. A cancel after a failure rethrows that failure; a
	    // cancel before any failure returns null.
	    if (missingProperties.size() == 0) {
		try {
		    jdbcConnection = DriverManager.getConnection(url,
			currentProperties);
		    opened = true;
		} catch (SQLException e) {
		    if (currentProperties.equals(originalProperties)) {
			throw new SQLExceptionError(e);
		    }

		    JOptionPane.showMessageDialog((Frame) null, e.getMessage());
		    openFailure = e;
		}
	    } else if (openFailure != null) {
		throw new SQLExceptionError(openFailure);
	    } else {
		return null;
	    }
	}

	try {
	    // With auto-commit on, every statement commits on its own.
	    jdbcConnection.setAutoCommit(true);	

	    if (catalogName != null) {
		jdbcConnection.setCatalog(catalogName);
	    }
	} catch (SQLException e) {
	    try {
		jdbcConnection.close();
	    } catch (SQLException closeFailure) {
		// The original failure is the one reported.
	    }

	    jdbcConnection = null;
	    throw new SQLExceptionError(e);
	}

	// This must be set before notifying, because observers call init, which needs
	// getJDBCConnection, which requires the open flag.
	open = true;
	setChanged();

	try {
	    // An observer's init failure arrives as a RuntimeException. Its message names the
	    // predicate and its cause is the PrologError that is rethrown. The connection is then
	    // marked not open.
	    notifyObservers();
	    return this;
	} catch (RuntimeException e) {
	    open = false;
	    StandardStreams.getInstance().getUserError().
		println(MessageFactory.messageFor("IN") + " " +
		e.getMessage());
	    throw (PrologError) e.getCause();
	}
    }

    /**
    Private constructor.

    @param url URL of the host database.
    */
    private SQLConnection(String url) {
	this.url = url;
	this.properties = new Properties();
	connectionMap.put(url, this);
	open = false;
	jdbcConnection = null;
    }

    /**
    Returns the corresponding URL.

    @return The URL of the host database.
    */
    public String getURL() {
	return url;
    }

    /**
    Returns the corresponding JDBC connection.

    @return The corresponding JDBC connection.
    @throws PrologError if the connection is not open.
    */
    Connection getJDBCConnection() throws PrologError {
	if (open) {
	    return jdbcConnection;
	} else {
	    throw new PrologError(Errors.DATABASE_CONNECTION_EXISTENCE_ERROR,
		AtomTerm.atomFor(url));
	}
    }

    /**
    Returns true if the connection is open.

    @return Whether the connection is open.
    */
    boolean isOpen() {
	return open;
    }

    /**
    Returns the catalog name.

    @return The catalog name of the database.
    */
    String getCatalogName() {
	return catalogName;
    }

    /**
    Requests database connection properties.

    @param currentProperties The properties.
    @param missingProperties Names of the properties.
    @return Whether the corresponding database connection properties text
    fields are not empty.
    */
    private boolean requestProperties(Properties currentProperties, 
	Vector<String> missingProperties) {
	// The dialog is modal, so setVisible(true) below blocks until one of the listeners hides it.
	final JDialog propertiesDialog = new JDialog((Frame) null, null,
	    true);		 

	ConsoleWindow window = ConsoleWindow.getInstance();

	if (window != null) {
	    propertiesDialog.setLocationRelativeTo(window);
	}

	propertiesDialog.getRootPane().setBorder(BorderFactory.
	    createEmptyBorder(10, 10, 10, 10));

	Container contentPane = propertiesDialog.getContentPane();
	contentPane.setLayout(new GridBagLayout());
	GridBagConstraints tempGridBagConstraints = new GridBagConstraints
	    (0, GridBagConstraints.RELATIVE, 2, 1,
	    1.0, 1.0, GridBagConstraints.CENTER,
	    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);
	contentPane.add(new JLabel(MessageFactory.messageFor
            ("DATABASE_CONNECTION_DIALOG")), tempGridBagConstraints);
	contentPane.add(new JLabel(url), tempGridBagConstraints);
	tempGridBagConstraints = new GridBagConstraints
	    (0, GridBagConstraints.RELATIVE,
	    1, 1, 1.0, 1.0, GridBagConstraints.WEST,
	    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0);

	GridBagConstraints tempGridBagConstraints2 = new GridBagConstraints
	    (1, GridBagConstraints.RELATIVE,
	    1, 1, 1.0, 1.0, GridBagConstraints.EAST,
	    GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);

	final JTextField[] valueFields = new JTextField[
	    missingProperties.size()];
	JButton cancelButton = new JButton("Cancel");
	final JButton okButton = new JButton("OK");

	for (int i = 0; i < missingProperties.size(); i++) {
	    String label = missingProperties.elementAt(i);
	    contentPane.add(new JLabel(label), tempGridBagConstraints);

	    // Property names that start with the localized "password" text get a masking field.
	    if (label.toLowerCase().startsWith(MessageFactory.messageFor
		("PASSWORD"))) {
		valueFields[i] = new JPasswordField();
	    } else {
		valueFields[i] = new JTextField();
	    }

	    contentPane.add(valueFields[i], tempGridBagConstraints2);

	    valueFields[i].addActionListener(new java.awt.event.
		ActionListener() {
		    public void actionPerformed(java.awt.event.ActionEvent e) {
			// Pressing Enter closes the dialog only once every field has text.
			if (okButton.isEnabled()) {
			    propertiesDialog.setVisible(false);
			}
		    }
		});
	}

	tempGridBagConstraints.anchor = GridBagConstraints.CENTER;
	tempGridBagConstraints2.anchor = GridBagConstraints.CENTER;
	contentPane.add(cancelButton, tempGridBagConstraints);
	cancelButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		// Cancel disables OK, so that OK's state after the dialog closes tells a cancel apart from
		// a confirm.
		okButton.setEnabled(false);
		propertiesDialog.setVisible(false);
	    }
	});
	contentPane.add(okButton, tempGridBagConstraints2);

	okButton.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent e) {
		propertiesDialog.setVisible(false);
	    }
	});

	okButton.setEnabled(false);

	for (int i = 0; i < valueFields.length; i++) {
	    final JTextField currentField = valueFields[i];

	    valueFields[i].getDocument().addDocumentListener(new
		DocumentListener() {
		public void changedUpdate(DocumentEvent e) {}

		// OK becomes enabled only when every field is non-empty. Emptying any field disables it
		// again.
		public void insertUpdate(DocumentEvent e) {
		    for (int j = 0; j < valueFields.length; j++) {
			if (valueFields[j].getText().length() == 0) {
			    return;
			}
		    }

		    okButton.setEnabled(true);
		}

		public void removeUpdate(DocumentEvent e) {
		    if (currentField.getText().length() == 0) {
			okButton.setEnabled(false);
		    }
		}
	   });
	}

	propertiesDialog.pack();
	propertiesDialog.setVisible(true);

	// A disabled OK means a cancel, or a window closed while some field was empty. Closing the
	// window with all fields filled counts as OK.
	if (!okButton.isEnabled()) {
	    return false;
	}

	for (int i = 0; i < missingProperties.size(); i++) {
	    if (valueFields[i].getText().length() > 0) {
		currentProperties.setProperty(missingProperties.elementAt(i),
		    valueFields[i].getText());
	    }
	}

	// Returning true makes the caller ask the driver again with the new values.
	return true;
    }

    /**
    Reopens the database if it was open, when the connection object is
    reinstantiated.
    */
    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
	in.defaultReadObject();
	// This replaces any instance already registered for the same URL.
	connectionMap.put(url, this);

	if (open) {
	    try {
	      // The open flag is cleared so that a failed reopen, which returns null without setting
	      // it, can be detected below. jdbcConnection is transient and is null here.
	      open = false;
	      open();

	      if (!open) {
		  Warnings.warn(MessageFactory.messageFor
                      ("CANNOT_REOPEN_DATABASE") + url);
	      }
	    } catch (PrologError e) {
		DeserializationError.errorOccurred(e);
	    }
	}
    }

    /**
    Writes the connection. The open flag is written as well, so a deserialized
    copy reopens the connection; this one stays open for the running session.
    */
    private void writeObject(ObjectOutputStream out) throws IOException {
	out.defaultWriteObject();
    }

    /**
    Closes the JDBC connection if it is still open.
    */
    protected void finalize() throws Throwable {
	if (open) {
	    jdbcConnection.close();
	}
    }

    /**
    A map from urls to the instances of this class.
    */
    private static Map<String, SQLConnection> connectionMap
	= new HashMap<String, SQLConnection>();

    /**
    Serialization version identifier.
    */
    static final long serialVersionUID = 2L;
}
