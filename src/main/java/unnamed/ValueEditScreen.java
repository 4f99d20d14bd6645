package unnamed;

/**
 * The value view of the constant pool editor (its mode 5); Back returns to the entry list.
 */
public final class ValueEditScreen extends TextViewScreen
{
  private PoolEntryEditor editor;

  public ValueEditScreen(PoolEntryEditor editor, String text)
  {
    super(null, Main.localeStrings.getString(8), text);
    this.editor = editor;
  }

  void back()
  {
    editor.showScreen(4);
  }
}
