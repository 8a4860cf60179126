/*
 * A file viewer that reads a text file from a path the user types and shows it for editing. The
 * form holds the path field with VIEW and EXIT. VIEW starts a background thread that opens the
 * path, reads it as UTF-8 and shows the text in the text box. If that fails, an error message is
 * shown under the field instead. The text box offers BACK to the form and DEL to clear its
 * contents.
 */
import java.io.InputStreamReader;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class fc extends MIDlet implements CommandListener{

	
	Form form = new Form("FILECONNECTION");
	TextField pathField = new TextField("DIA CHI TOI FILE:","file:///E:/",500,TextField.ANY);
	/**
	 * The 5000-character limit also caps how much of a file VIEW reads.
	 */
	TextBox textBox = new TextBox("WRITE",null,5000,TextField.ANY);
	Command view     = new Command("VIEW", Command.OK  , 1);
	Command back     = new Command("BACK",Command.EXIT , 2);
	Command del    = new Command("DEL"    ,Command.EXIT , 3);
	Command exit = new Command("EXIT"   , Command.OK  , 1);
	Display display = Display.getDisplay(this);
	
	public void startApp(){
		
		form.append(pathField);
		form.addCommand(view);
		form.addCommand(exit);
		form.setCommandListener(this);
		
		textBox.addCommand(back);
		textBox.addCommand(del);
		textBox.setCommandListener(this);
		
		display.setCurrent(this.form);
		
	}
	public void pauseApp(){
		
	}
	public void destroyApp(boolean unconditional){
		this.notifyDestroyed();
	}
	
	public void commandAction(Command c,Displayable d){
		
		if(c==back) display.setCurrent(this.form);
		// destroyApp calls notifyDestroyed, so EXIT ends the MIDlet.
		if(c == exit) destroyApp(true);
		if(c==del){
			int length = textBox.size();
			// An empty box gets a warning alert rather than an empty delete.
			if (length!=0)
			textBox.delete(0,length);
			else 
				display.setCurrent(new Alert("WARNING!","KHONG CO GI DE XOA!",null,AlertType.WARNING));
		}
	
		if(c==view) {
		// File access runs off the command callback; opened and reader are fields so the catch
		// block can close whatever was opened before a failure.
		new Thread(){ FileConnection opened; InputStreamReader reader; public void run(){
		try{
			StringBuffer stringBuffer = new StringBuffer();
			FileConnection fileConnection = (FileConnection)Connector.open(pathField.getString());
			opened = fileConnection;
			reader = new InputStreamReader(fileConnection.openInputStream(),"UTF-8");
			int ch;
			while(stringBuffer.length()<textBox.getMaxSize() && (ch=reader.read())!=-1) stringBuffer.append((char)ch);
			reader.close();
			fileConnection.close();
			// Clearing and re-adding the path field removes any earlier error line.
			form.deleteAll();
			form.append(pathField);
			textBox.setString(stringBuffer.toString());
			display.setCurrent(textBox);
			}catch (Exception e){
				form.deleteAll();
				form.append(pathField);
				String path = pathField.getString();
				form.append("KHONG THE TRUY CAP "+path+" !, KHONG CO FILE HOAC DIA CHI SAI?");
				try{
					if(reader!=null) reader.close();
					if(opened!=null) opened.close();
				}catch (Exception x){}
			}
		}}.start();
		}
	}
	
}
