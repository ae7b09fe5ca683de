package bravovex.application.window;

/** An item of a console window menu. */
public interface ConsoleWindowMenuItem
{
   /**
    * Each menu's item enum implements this, and its values() are returned by ConsoleMenu.getItems.
    */
   public String getName();
   public String getDescription();
}
