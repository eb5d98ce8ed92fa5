package app.channel

/** Something that state reads are watched for; managers keep what each channel has read. */
interface Channel
