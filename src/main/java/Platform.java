/**
 * Adds soft-key label text to the input canvas, putting a shared static prefix before the left
 * label and a suffix after the right one before storing them.
 */
public abstract class Platform extends InputCanvas {

  public static String prefix = null, suffix = null;

  public final void setSoftLabels(String m_left, String m_right) {
    // Update soft labels, from the strings passed

    m_left = affix(m_left, true);
    m_right = affix(m_right, false);

    // only update if needed
    if ((leftSoftLabel != m_left && (leftSoftLabel == null || !leftSoftLabel.equals(m_left)))
        || (rightSoftLabel != m_right && (rightSoftLabel == null || !rightSoftLabel
            .equals(m_right)))) {
      leftSoftLabel = m_left;
      rightSoftLabel = m_right;
    }
  }

  public static String affix(String m_text, boolean fix) {
    // Null or empty text gets no affix and is returned as is; e.g. prefix "* " and text "Menu"
    // give "* Menu".
    String affix = ((m_text == null) || (m_text.length() <= 0)) ? null : ((fix) ? prefix : suffix);
    if ((!(affix == null)) && fix) {
      return affix + m_text;
    }

    if (!fix && affix != null)
      return m_text + affix;
    return m_text;
  }

}
