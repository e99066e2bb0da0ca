package xml.viewer.xml.file.reader.xml.editor.model

/**
 * One row of a file list: the file's path, its name, its size in bytes and its date.
 */
data class XmlFIleModel(
    val path: String,
    val fileName: String,
    val filesize: Long,
    val date: Long
)
