/*
 * Holds a gift's id, label and option strings, each set once by the constructor.
 */
package unnamed;

public class Gift 
{
    public final int id;
    public final String label;
    public final String[] options;
    
    public Gift(int id, String label, String[] options)
    {
        this.id = id;
        this.label = label;
        this.options = options;
    }
}
