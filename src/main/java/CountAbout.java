/*
 * A small AWT "About" window for the CountDown applet that shows version and contact labels and
 * one button. Pressing the button asks the applet context to open a fixed page in the top frame.
 * Closing, deactivating or iconifying the window calls back into the applet, then hides and
 * disposes the window, so the applet's next click opens a new one.
 */
import java.applet.AppletContext;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

class CountAbout extends Frame implements WindowListener, ActionListener {
    /**
     * The owning applet, kept so the window can clear the applet's reference to it when it goes
     * away.
     */
    CountDown cDown;
    AppletContext aContext;

    CountAbout(CountDown cDown, AppletContext ac) {
        super("About");
        
        this.cDown = cDown;
        this.aContext = ac;

        // レイアウト設定
        setLayout(new GridLayout(0, 1));

        // Listener を登録
        addWindowListener(this);

        // 各コンポーネント作成
        Label l1 = new Label("CountDown Ver1.00");
        Label l2 = new Label("       Copyright 2000 by taro");
        Label l0 = new Label("");
        Label l3 = new Label("URL : http://countdown.example/");
        Label l4 = new Label("Mail : taro@countdown.example");
        Button authorBtn = new Button("作者ホームページへ");

        // リスナ追加
        authorBtn.addActionListener(this);

        //各種部品追加
        add(l1); add(l2); add(l0);
        add(l3); add(l4);
        add(authorBtn);
    }

    // ボタン用アクションリスナ
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        // Button sets no action command, so the command is its label, and this string must change
        // along with the button text.
        if (cmd.equals("作者ホームページへ")) {
            try {
                // A malformed URL or a failure in showDocument is swallowed, so the button
                // silently does nothing.
                URL url = new URL("http://countdown.example/");

                // ブラウザを立ち上げる
                aContext.showDocument(url, "_top");
            } catch (Exception eX) {
                // 何もしない
            }
        }
    }

    // ウィンドウの Activate/Deactivate、開閉等に対する処理
    public void windowActivated(WindowEvent e) {}
    public void windowClosed(WindowEvent e) {}
    public void windowClosing(WindowEvent e) {
        // The applet's reference is cleared before disposal so its click handler sees null and may
        // open a new window.
        cDown.eraseAbout();
        setVisible(false);
        dispose();
    }
    public void windowDeactivated(WindowEvent e) {
        // Losing focus also dismisses the window, so clicking back into the page closes it.
        cDown.eraseAbout();
        setVisible(false);
        dispose();
    }
    public void windowDeiconified(WindowEvent e) {}
    public void windowIconified(WindowEvent e) {
        cDown.eraseAbout();
        setVisible(false);
        dispose();
    }
    public void windowOpened(WindowEvent e) {
    }

}
