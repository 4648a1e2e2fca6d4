/*
 * Loads a Markdown changelog from the app's assets, parses it with commonmark, and draws the node
 * tree as Compose text. ChangelogScreen reads and parses the asset once in a launched effect, and
 * keeps either the parsed document or an error message in remembered state. MarkdownContent walks
 * the block nodes and draws headings, paragraphs, bullet lists and fenced code. It draws nothing
 * for other block types, such as ordered lists or block quotes. RenderBulletList and
 * RenderListItemContent call each other to draw nested lists, and extractText and
 * extractStyledText flatten inline nodes into strings.
 */
package rocks.langhaarschneider.subsonicster.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import java.io.BufferedReader
import java.io.InputStreamReader
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.parser.Parser
import rocks.langhaarschneider.subsonicster.ui.components.BackButton

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangelogScreen(
    onNavigateBack: () -> Unit
) {
    val context = LocalContext.current
    // Stays null until the effect finishes, and the when below shows the loading text while both
    // values are null.
    var markdownContent by remember { mutableStateOf<Node?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // The Unit key makes the asset read and parse run once when the screen enters composition, not
    // again on recomposition.
    LaunchedEffect(Unit) {
        try {
            val inputStream = context.assets.open("CHANGELOG.md")
            // use closes the reader, and with it the asset stream, even when readText throws; the
            // bytes are decoded with the platform default charset.
            val content = BufferedReader(InputStreamReader(inputStream)).use { it.readText() }
            val parser = Parser.builder().build()
            val document = parser.parse(content)
            markdownContent = document
        } catch (e: Exception) {
            // A failure while opening, reading or parsing leaves markdownContent null and sets
            // this message instead.
            errorMessage = "Error loading changelog: ${e.message}"
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Changelog") })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues),
        ) {
            // weight(1f) gives the scrolling content all the height left over, so the back button
            // stays below it and does not scroll away.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
            ) {
                // The error is checked first, so it wins if both values are ever set.
                when {
                    errorMessage != null -> {
                        Text(
                            text = errorMessage!!,
                            color = MaterialTheme.colorScheme.error
                        )
                    }
                    markdownContent != null -> {
                        // The !! is needed because a delegated var cannot be smart-cast after its
                        // null check.
                        MarkdownContent(markdownContent!!)
                    }
                    else -> {
                        Text("Loading...")
                    }
                }
            }
            BackButton(
                onNavigateBack,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )
        }
    }
}

/**
 * Walks one level of block nodes and draws each one by type; with onlySelf it draws just the given
 * node. Nested lists are drawn through RenderBulletList.
 */
@Composable
fun MarkdownContent(node: Node, onlySelf: Boolean = false) {
    // With onlySelf, node itself is drawn instead of its children.
    var child = if (onlySelf) node else node.firstChild
    while (child != null) {
        when (child) {
            is Heading -> {
                Text(
                    text = extractText(child),
                    style = when (child.level) {
                        1 -> MaterialTheme.typography.headlineLarge
                        2 -> MaterialTheme.typography.headlineMedium
                        3 -> MaterialTheme.typography.headlineSmall
                        else -> MaterialTheme.typography.titleMedium
                    },
                    modifier = Modifier.padding(top = 16.dp, bottom = 8.dp)
                )
            }
            is Paragraph -> {
                Text(
                    text = extractStyledText(child),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
            }
            is BulletList -> {
                RenderBulletList(child)
            }
            is FencedCodeBlock -> {
                val codeBlock: FencedCodeBlock = child
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    shape = MaterialTheme.shapes.small,
                    color = MaterialTheme.colorScheme.surfaceVariant
                ) {
                    Text(
                        text = codeBlock.literal,
                        style = MaterialTheme.typography.bodySmall.copy(
                            fontFamily = FontFamily.Monospace
                        ),
                        modifier = Modifier.padding(12.dp)
                    )
                }
            }
        }
        // With onlySelf the loop ends after one pass; otherwise it follows siblings until next is
        // null.
        child = if (onlySelf) null else child.next
    }
}

@Composable
fun RenderBulletList(bulletList: BulletList, indentLevel: Int = 0) {
    // Only ListItem children are drawn; any other child is passed over.
    var child = bulletList.firstChild
    while (child != null) {
        if (child is ListItem) {
            Column(
                modifier = Modifier
                    .padding(start = (16 + indentLevel * 16).dp, bottom = 4.dp)
            ) {
                RenderListItemContent(child, indentLevel)
            }
        }
        child = child.next
    }
}

@Composable
fun RenderListItemContent(listItem: ListItem, indentLevel: Int) {
    var child = listItem.firstChild

    // Collect nodes
    val contentNodes = mutableListOf<Node>()
    // Holds a single sublist, so a later BulletList child in the same item replaces an earlier
    // one.
    var nestedList: BulletList? = null

    while (child != null) {
        when (child) {
            is BulletList -> nestedList = child
            else -> contentNodes.add(child)
        }
        child = child.next
    }

    // Render bullet item
    if (contentNodes.isNotEmpty()) {
        Row {
            Text(
                text = "• ",
                style = MaterialTheme.typography.bodyMedium
            )
            Column(modifier = Modifier.weight(1f)) {
                contentNodes.forEach { node ->
                    when (node) {
                        is Paragraph -> {
                            Text(
                                text = extractStyledText(node),
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        is org.commonmark.node.Text -> {
                            Text(
                                text = node.literal,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                        else -> {
                            // Other blocks, such as fenced code or headings, go back through
                            // MarkdownContent with onlySelf, so this node is drawn and not its
                            // children.
                            MarkdownContent(node, onlySelf = true)
                        }
                    }
                }
            }
        }
    }

    // Render nested sublist
    nestedList?.let {
        // Drawn after the bullet row and one level deeper, which adds another 16dp on top of the
        // current item's padding.
        RenderBulletList(it, indentLevel + 1)
    }
}

/**
 * This flattens all inline formatting to plain text. A soft line break becomes a space and a hard
 * one a newline, so "foo", a line break, then "bar" comes out as "foo bar".
 */
fun extractText(node: Node): String {
    return buildString {
        var child = node.firstChild
        while (child != null) {
            // Emphasis, strong emphasis and any other node with children recurse, so nested text
            // is kept and its styles are dropped. A node without children, such as inline HTML,
            // adds nothing.
            when (child) {
                is org.commonmark.node.Text -> append(child.literal)
                is Code -> append(child.literal)
                is SoftLineBreak -> append(' ')
                is HardLineBreak -> append('\n')
                is Emphasis -> append(extractText(child))
                is StrongEmphasis -> append(extractText(child))
                else -> append(extractText(child))
            }
            child = child.next
        }
    }
}

/**
 * Keeps only one level of styling. The inside of an emphasis node is flattened with extractText,
 * so in *a **b*** the word b comes out italic but not bold, and code inside emphasis loses its
 * monospace font.
 */
@Composable
fun extractStyledText(node: Node): AnnotatedString {
    return buildAnnotatedString {
        var child = node.firstChild
        while (child != null) {
            when (child) {
                is org.commonmark.node.Text -> {
                    append(child.literal)
                }
                is Code -> {
                    // withStyle pushes the span, runs the block and pops it again, so the
                    // monospace font covers only this literal.
                    withStyle(SpanStyle(fontFamily = FontFamily.Monospace)) {
                        append(child.literal)
                    }
                }
                is SoftLineBreak -> append(' ')
                is HardLineBreak -> append('\n')
                is Emphasis -> {
                    val style = SpanStyle(fontStyle = FontStyle.Italic)
                    withStyle(style) {
                        append(extractText(child))
                    }
                }
                is StrongEmphasis -> {
                    val style = SpanStyle(fontWeight = FontWeight.Bold)
                    withStyle(style) {
                        append(extractText(child))
                    }
                }
                else -> append(extractText(child))
            }
            child = child.next
        }
    }
}
