/*
 * Shows each line read from its pipe as a question, collects a typed answer and writes one reply
 * line back. That reply is either the answer text or the fixed word "why" or "abandon" from the
 * two extra buttons. The constructor builds the widgets, opens the pipe and starts a reader thread
 * that fills in and shows the dialog for each question. Every reply goes through buttonClicked,
 * which writes the reply and hides the dialog. OK and Enter are usable only while the answer field
 * holds text, and closing the window exits the program instead of replying.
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

public class WordQuestionDialog extends JDialog {
	private PrologJavaPipe pipe;
    private JButton abandonSubjectButton;
    private JTextField answerField;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JButton okButton;
    private JLabel questionLabel;
    private JButton whyButton;
    
    /** Creates new form WordQuestionDialog */
    public WordQuestionDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Opened after initComponents because the reader thread touches questionLabel, answerField
        // and okButton.
        pipe = new PrologJavaPipe ("string_question");
        new Thread() {
        	public void run() {
        		while (true) {
        			String question = pipe.getLine();
        			if (question == null) {
        				break;
        			}
        			// The new question replaces the previous one, and the field and OK are reset
        			// so the last answer cannot be submitted again.
        			questionLabel.setText (question);
        			answerField.setText ("");
        			okButton.setEnabled (false);
        			// Repacked on every question because the label's width follows the question's
        			// length; the pack in initComponents only sized an empty label.
        			pack();
        			// With a modal dialog this blocks until buttonClicked hides it, so a reply is
        			// written for each question before the next line is read.
        			setVisible (true);
        		}
        	}
        }.start();
    }
    
    /**
     * Shared by all three buttons. The reply is written before the dialog is hidden, so with a
     * modal dialog the reader thread resumes only after the reply is on the pipe.
     */
    private void buttonClicked (String response) {
    	pipe.putln (response);
    	setVisible (false);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        questionLabel = new JLabel();
        answerField = new JTextField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        whyButton = new JButton();
        abandonSubjectButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The question spans both columns above the answer field (column 0) and the OK/Why panel
        // (column 1); Abandon Subject also spans both columns, in row 2.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        mainPanel.add(questionLabel, gridBagConstraints);

        answerField.setColumns(20);
        answerField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent evt) {
				answerFieldCaretUpdate (evt);
			}
		});
        answerField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                answerFieldActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 5);
        mainPanel.add(answerField, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(okButton);

        whyButton.setText("Why");
        whyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                whyButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(whyButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        mainPanel.add(buttonPanel, gridBagConstraints);

        abandonSubjectButton.setText("Abandon Subject");
        abandonSubjectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                abandonSubjectButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        mainPanel.add(abandonSubjectButton, gridBagConstraints);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        System.exit (0);
    }
    
    private void abandonSubjectButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("abandon");
    }
 
    private void whyButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("why");
    }
    
    private void okButtonActionPerformed(ActionEvent evt) {
    	buttonClicked (answerField.getText());
    }
    
    private void answerFieldCaretUpdate(CaretEvent evt) {
    	// Typing enables OK and clearing the field disables it; apart from the reader thread, this
    	// is the only place that changes OK's state.
    	okButton.setEnabled (answerField.getText().length() > 0);
    }

    private void answerFieldActionPerformed(ActionEvent evt) {
    	// Enter follows OK's enabled state rather than checking the text again.
    	if (okButton.isEnabled()) {
    		okButtonActionPerformed (evt);
    	}
    }
}
