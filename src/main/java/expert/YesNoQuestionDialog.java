/*
 * Shows each line read from its pipe as a yes/no question and writes back one of four fixed words,
 * "yes", "no", "why" or "abandon", depending on the button pressed. The constructor builds the
 * widgets, opens the pipe and starts a reader thread that sets the question and shows the dialog.
 * Every button goes through buttonClicked, which writes the word and hides the dialog. With no
 * text input, nothing needs resetting between questions, and closing the window exits the program
 * instead of replying.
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

import bravovex.PrologJavaPipe;

public class YesNoQuestionDialog extends JDialog {
	private PrologJavaPipe pipe;
    private JButton abandonSubjectButton;
    private JPanel buttonPanel;
    private JPanel mainPanel;
    private JButton noButton;
    private JLabel questionLabel;
    private JButton whyButton;
    private JButton yesButton;

    public YesNoQuestionDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Opened after initComponents because the reader thread writes to questionLabel.
        pipe = new PrologJavaPipe ("yes_no_question");
        new Thread() {
        	public void run() {
        		while (true) {
        			String question = pipe.getLine();
        			if (question == null) {
        				break;
        			}
        			questionLabel.setText (question);
        			// Repacked so the dialog resizes to fit each question's length.
        			pack();
        			// With a modal dialog this returns only after a button hides the dialog, so
        			// questions are answered one at a time in the order they are read.
        			setVisible (true);
        		}
        	}
        }.start();
    }
    
    private void buttonClicked (String response) {
    	// The word is written before the dialog is hidden, so with a modal dialog the reader
    	// thread reads the next question only after this reply is written.
    	pipe.putln (response);
    	setVisible (false);
    }

    private void initComponents() {
        mainPanel = new JPanel();
        questionLabel = new JLabel();
        buttonPanel = new JPanel();
        yesButton = new JButton();
        noButton = new JButton();
        whyButton = new JButton();
        abandonSubjectButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        // All three rows share column 0: the question first, then the Yes/No/Why Asking? panel,
        // then Abandon Subject.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        mainPanel.add(questionLabel, gridBagConstraints);

        yesButton.setText("Yes");
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });
        
        buttonPanel.add(yesButton);

        noButton.setText("No");
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(noButton);

        // Labelled "Why Asking?" here, but it sends the same "why" word as the Why button of the
        // text-question dialog.
        whyButton.setText("Why Asking?");
        whyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                whyButtonActionPerformed(evt);
            }
        });

        buttonPanel.add(whyButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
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
        gridBagConstraints.insets = new Insets(5, 10, 10, 10);
        mainPanel.add(abandonSubjectButton, gridBagConstraints);

        getContentPane().add(mainPanel, BorderLayout.CENTER);

        pack();
    }
    
    private void formWindowClosing(WindowEvent evt) {
        // Ends the whole program, not only this dialog, so closing the window cannot be used to
        // skip a question.
        System.exit (0);
    }

    private void abandonSubjectButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("abandon");
    }

    private void whyButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("why");
    }

    private void noButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("no");
    }

    private void yesButtonActionPerformed(ActionEvent evt) {
    	buttonClicked ("yes");
    }
}
