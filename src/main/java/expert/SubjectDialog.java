/*
 * Asks the user for a subject whenever a line arrives on its pipe, and writes the typed subject
 * back to that pipe. The constructor builds the widgets, opens the pipe and starts a reader
 * thread. Each line read clears the field, disables OK and shows the dialog. The OK button or
 * Enter then sends the text and hides the dialog again. The caret listener keeps OK enabled only
 * while the field holds text, and closing the window exits the program.
 */
package expert;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import bravovex.PrologJavaPipe;

public class SubjectDialog extends JDialog {
	private PrologJavaPipe pipe;
    private JLabel subjectLabel;
    private JPanel mainPanel;
    private JButton okButton;
    private JPanel questionPanel;
    private JTextField subjectField;
    
    public SubjectDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Opened after initComponents, so the reader thread started next finds subjectField and
        // okButton already built.
        pipe = new PrologJavaPipe ("subject");
        new Thread() {
        	public void run() {
        		while (true) {
        			// A null line (Prolog closed the stream) ends the thread, as in the other dialogs.
        			if (pipe.getLine() == null) {
        				break;
        			}
        			// The line's content is ignored; it only triggers a fresh prompt with an empty
        			// field and OK disabled.
        			subjectField.setText("");
        			okButton.setEnabled(false);
        			// When the dialog is modal, this call does not return until
        			// okButtonActionPerformed hides it, so the next line is read only after the
        			// reply has been written.
        			setVisible(true);
        		}
        	}
        }.start();
    }
    
    private void initComponents() {
        mainPanel = new JPanel();
        questionPanel = new JPanel();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        okButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        subjectLabel.setText("Subject:");
        questionPanel.add(subjectLabel);

        subjectField.setColumns(20);
        subjectField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                subjectFieldActionPerformed(evt);
            }
        });
        subjectField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				subjectFieldCaretUpdate (evt);
			}
		});

        questionPanel.add(subjectField);

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        mainPanel.add(questionPanel, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        mainPanel.add(okButton, gridBagConstraints);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        // Ends the whole program rather than sending a reply, so closing the window is not a way
        // to skip the prompt.
        System.exit (0);
    }
    
	private void subjectFieldCaretUpdate(CaretEvent evt) {
	    // Fires on every caret move, including those caused by typing: typing "a" enables OK, and
	    // deleting it again disables OK.
	    okButton.setEnabled(subjectField.getText().length() > 0);
	}

    private void subjectFieldActionPerformed(ActionEvent evt) {
        // Enter sends only when OK is enabled, which keeps an empty subject from being sent from
        // the keyboard.
        if (okButton.isEnabled()) {
            okButtonActionPerformed(evt);
        }
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        pipe.putln (subjectField.getText());
        setVisible (false);
    }
}
